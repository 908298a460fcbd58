package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.BooleanAssignHelper;

public class TElZipProcessor extends DestructibleObject
{
	protected boolean FAsyncMode;
	protected TElZipEndOfCentralDirectory FEndOfCentralDir;
	protected TElZipArchiveExtraData FArchiveExtraData;
	protected TElZipCentralDirectorySignature FCentralDirectorySignature;
	/**
	 * Set true when a read asked for a positive number of bytes and got none; readUInt32 then
	 * throws instead of waiting for more data.
	 */
	protected boolean FEndOfData;
	/**
	 * Reader that every loaded record pulls its bytes through; process binds it to onStreamRead,
	 * and a compressed or encrypted ZIP64 central directory swaps it for onCentralDirectoryRead.
	 */
	protected TSBZipReadEvent FOnRead = new TSBZipReadEvent();
	protected TElStream FInputStream;
	protected boolean FOnePass;
	protected boolean FUseCentralDirectory;
	protected boolean FCentralDirectoryAvailable;
	/**
	 * One of the SBZipEntities.ZIP_STATE_* values; selects which branch of dataAvailable runs on
	 * the next call.
	 */
	protected int FProcessingState;
	/**
	 * In the search state, how many bytes at the end of the spool were already scanned, less a
	 * 3-byte overlap, so the next scan resumes just before them.
	 */
	protected int FProcessedTailData;
	/**
	 * Holds the last 4-byte signature read by readUInt32; it is passed in and out through a
	 * one-element array.
	 */
	protected int FCurrentEntitySignature;
	protected TElZipLocalFileHeader FCurrentLocalHeader;
	protected TElZipCentralFileHeader FCurrentCentralHeader;
	/**
	 * Number of central file headers fully loaded; the central directory state stops when it
	 * equals getCentralDirectoryEntriesCount.
	 */
	protected long FFileEntriesFound;
	protected TSBZipLocalFileHeaderLoadedEvent FOnLocalFileHeaderLoaded = new TSBZipLocalFileHeaderLoadedEvent();
	protected TSBZipCentralFileHeaderLoadedEvent FOnCentralFileHeaderLoaded = new TSBZipCentralFileHeaderLoadedEvent();
	protected TSBZipDataDescriptorLoadedEvent FOnDataDescriptorLoaded = new TSBZipDataDescriptorLoadedEvent();
	/**
	 * Read-ahead buffer: in the record states it collects the 4 signature bytes, possibly over
	 * several calls; in the two tail-scanning states it holds a window ending near the end of the
	 * stream.
	 */
	protected byte[]FInputSpool;
	/**
	 * True once the current record's signature is consumed and its loader created, so later calls
	 * only feed that loader and never read a new signature in the middle of a record.
	 */
	protected boolean FSignatureRead;
	/**
	 * Read cursor into FInputSpool used by onSpoolRead.
	 */
	protected int FInputSpoolPosition;
	protected TElZipEntity FCurrentEntity;
	protected TSBZipReadEvent FExternalReadEvent = new TSBZipReadEvent();
	/**
	 * Stream reader saved while FOnRead points at onCentralDirectoryRead; raw directory bytes come
	 * through it, and it is restored into FOnRead after the last central header.
	 */
	protected TSBZipReadEvent FOriginalOnRead = new TSBZipReadEvent();
	protected TSBZipFileDataEvent FOnFileData = new TSBZipFileDataEvent();
	protected TNotifyEvent FOnFileHeadersLoaded = new TNotifyEvent();
	protected TNotifyEvent FOnCentralDirectoryFound = new TNotifyEvent();
	protected TNotifyEvent FOnCentralDirectoryProcessed = new TNotifyEvent();
	protected TElZip64EndOfCentralDirectory FZip64EndOfCentralDir;
	protected boolean FProcessed;
	protected boolean FZip64Format;
	/**
	 * Decoded central directory bytes returned by the OnProcessCentralDirectory handler that no
	 * record has consumed yet.
	 */
	protected byte[]FCentralDirSpool;
	/**
	 * Raw directory bytes read so far; compared with the ZIP64 record's compressed size to know
	 * when input is exhausted.
	 */
	protected long FProcessedCentralDirData;
	protected TSBZipCentralDirectoryProcessEvent FOnProcessCentralDirectory = new TSBZipCentralDirectoryProcessEvent();
	protected TSBZipArchiveErrorEvent FOnArchiveError = new TSBZipArchiveErrorEvent();
	/**
	 * In the seek state, bytes at the end of the stream already scanned and removed from the
	 * spool; the next window ends this many bytes before the end.
	 */
	protected int FDroppedTailData;
	/**
	 * Central file header signatures counted by the backward scan; becomes the entry count of the
	 * synthesized end record.
	 */
	protected long FCentralDirectoryEntriesFound;
	/**
	 * During the backward scan, the distance from the stream end to the start of the earliest
	 * match so far (-1 when none); afterwards, that match's absolute offset.
	 */
	protected long FLastCentralHeaderPosition;
	/**
	 * True when the directory was found by scanning, so no size is known and the digital signature
	 * check after the headers is skipped.
	 */
	protected boolean FNoCentralDirectorySize;

	/**
	 * Event. Fires to indicate that a local file header is loaded.
	 */
	public TSBZipLocalFileHeaderLoadedEvent getOnLocalFileHeaderLoaded()
	{
		TSBZipLocalFileHeaderLoadedEvent result;
		result = new TSBZipLocalFileHeaderLoadedEvent();
		// Each event getter returns a new event filled from the stored one by fpcDeepCopy, and
		// each setter copies the given value into the stored field rather than keeping the passed
		// reference.
		FOnLocalFileHeaderLoaded.fpcDeepCopy(result);
		return result;
	}
	public void setOnLocalFileHeaderLoaded(TSBZipLocalFileHeaderLoadedEvent value)
	{
		value.fpcDeepCopy(FOnLocalFileHeaderLoaded);
	}
	/**
	 * Event. Fires when a central directory file header is loaded.
	 */
	public TSBZipCentralFileHeaderLoadedEvent getOnCentralFileHeaderLoaded()
	{
		TSBZipCentralFileHeaderLoadedEvent result;
		result = new TSBZipCentralFileHeaderLoadedEvent();
		FOnCentralFileHeaderLoaded.fpcDeepCopy(result);
		return result;
	}
	public void setOnCentralFileHeaderLoaded(TSBZipCentralFileHeaderLoadedEvent value)
	{
		value.fpcDeepCopy(FOnCentralFileHeaderLoaded);
	}
	/**
	 * Event. Fires when a data descriptor is loaded.
	 */
	public TSBZipDataDescriptorLoadedEvent getOnDataDescriptorLoaded()
	{
		TSBZipDataDescriptorLoadedEvent result;
		result = new TSBZipDataDescriptorLoadedEvent();
		FOnDataDescriptorLoaded.fpcDeepCopy(result);
		return result;
	}
	public void setOnDataDescriptorLoaded(TSBZipDataDescriptorLoadedEvent value)
	{
		value.fpcDeepCopy(FOnDataDescriptorLoaded);
	}
	/**
	 * Event. Fires when a compressed file data needs to be handled.
	 */
	public TSBZipFileDataEvent getOnFileData()
	{
		TSBZipFileDataEvent result;
		result = new TSBZipFileDataEvent();
		FOnFileData.fpcDeepCopy(result);
		return result;
	}
	public void setOnFileData(TSBZipFileDataEvent value)
	{
		value.fpcDeepCopy(FOnFileData);
	}
	/**
	 * Event. Fires after all file headers are loaded.
	 */
	public TNotifyEvent getOnFileHeadersLoaded()
	{
		TNotifyEvent result;
		result = new TNotifyEvent();
		FOnFileHeadersLoaded.fpcDeepCopy(result);
		return result;
	}
	public void setOnFileHeadersLoaded(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnFileHeadersLoaded);
	}
	/**
	 * Event. Fires when the central directory has been found and is about to be
	 * processed.
	 */
	public TNotifyEvent getOnCentralDirectoryFound()
	{
		TNotifyEvent result;
		result = new TNotifyEvent();
		FOnCentralDirectoryFound.fpcDeepCopy(result);
		return result;
	}
	public void setOnCentralDirectoryFound(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnCentralDirectoryFound);
	}
	/**
	 * Event. Fires when the central directory has been processed.
	 */
	public TNotifyEvent getOnCentralDirectoryProcessed()
	{
		TNotifyEvent result;
		result = new TNotifyEvent();
		FOnCentralDirectoryProcessed.fpcDeepCopy(result);
		return result;
	}
	public void setOnCentralDirectoryProcessed(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnCentralDirectoryProcessed);
	}
	/**
	 * Event. Fires to decompress or decrypt the central directory data.
	 */
	public TSBZipCentralDirectoryProcessEvent getOnProcessCentralDirectory()
	{
		TSBZipCentralDirectoryProcessEvent result;
		result = new TSBZipCentralDirectoryProcessEvent();
		FOnProcessCentralDirectory.fpcDeepCopy(result);
		return result;
	}
	public void setOnProcessCentralDirectory(TSBZipCentralDirectoryProcessEvent value)
	{
		value.fpcDeepCopy(FOnProcessCentralDirectory);
	}
	/**
	 * Event. Fires when an error in the archive structure is found.
	 */
	public TSBZipArchiveErrorEvent getOnArchiveError()
	{
		TSBZipArchiveErrorEvent result;
		result = new TSBZipArchiveErrorEvent();
		FOnArchiveError.fpcDeepCopy(result);
		return result;
	}
	public void setOnArchiveError(TSBZipArchiveErrorEvent value)
	{
		value.fpcDeepCopy(FOnArchiveError);
	}
	public boolean getEndOfData()
	{
		return FEndOfData;
	}
	public TElZipCentralDirectorySignature getCentralDirectorySignature()
	{
		return FCentralDirectorySignature;
	}
	public TElZipArchiveExtraData getArchiveExtraData()
	{
		return FArchiveExtraData;
	}
	public TElZipEndOfCentralDirectory getEndOfCentralDir()
	{
		return FEndOfCentralDir;
	}
	public TElZip64EndOfCentralDirectory getZip64EndOfCentralDir()
	{
		return FZip64EndOfCentralDir;
	}
	public boolean getZip64Format()
	{
		return FZip64Format;
	}
	public boolean getOnePass()
	{
		return FOnePass;
	}
	public void setOnePass(boolean value)
	{
		FOnePass = value;
	}
	public boolean getUseCentralDirectory()
	{
		return FUseCentralDirectory;
	}
	public void setUseCentralDirectory(boolean value)
	{
		FUseCentralDirectory = value;
	}
	/**
	 * Returns -1 until an end record is loaded or synthesized. The 32-bit offset is masked to
	 * unsigned, so a stored int of -2147483648 reads as 2147483648; in ZIP64 format the 64-bit
	 * value is returned instead. The size and entry count getters below follow the same rule.
	 */
	public final long getCentralDirectoryPosition()
	{
		long result;
		result = -1;
		if (!FZip64Format && FEndOfCentralDir != null)
			result = FEndOfCentralDir.getCentralDirOffset() & 0xffffffffL;
		if (FZip64Format && FZip64EndOfCentralDir != null)
			result = FZip64EndOfCentralDir.getCentralDirOffset();
		return result;
	}
	public final long getCentralDirectorySize()
	{
		long result;
		result = -1;
		if (!FZip64Format && FEndOfCentralDir != null)
			result = FEndOfCentralDir.getCentralDirSize() & 0xffffffffL;
		if (FZip64Format && FZip64EndOfCentralDir != null)
			result = FZip64EndOfCentralDir.getCentralDirSize();
		return result;
	}
	public boolean getProcessed()
	{
		return FProcessed;
	}
	public final long getCentralDirectoryEntriesCount()
	{
		long result;
		result = -1;
		if (!FZip64Format && FEndOfCentralDir != null)
			result = FEndOfCentralDir.getEntriesCount() & 0xffffffffL;
		if (FZip64Format && FZip64EndOfCentralDir != null)
			result = FZip64EndOfCentralDir.getEntriesCount();
		return result;
	}
	/**
	 * True only for a loaded ZIP64 record with structure version 2 and a nonzero compression
	 * method; the encryption test below checks the algorithm field the same way.
	 */
	public final boolean getCentralDirectoryCompressed()
	{
		boolean result;
		result = (FZip64EndOfCentralDir != null && FZip64EndOfCentralDir.getLoaded() && FZip64EndOfCentralDir.getStructureVersion() == 2 && FZip64EndOfCentralDir.getCompressionMethod() != 0);
		return result;
	}
	public final boolean getCentralDirectoryEncrypted()
	{
		boolean result;
		result = (FZip64EndOfCentralDir != null && FZip64EndOfCentralDir.getLoaded() && FZip64EndOfCentralDir.getStructureVersion() == 2 && FZip64EndOfCentralDir.getEncryptionAlgorithm() != 0);
		return result;
	}
	/**
	 * Switches dataAvailable to the backward scan for central file headers and clears its
	 * counters; FLastCentralHeaderPosition starts at -1 to mean no match.
	 */
	public final void seekForCentralDirectory()
	{
		FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEEK;
		FLastCentralHeaderPosition = -1;
		FProcessedTailData = 0;
		FDroppedTailData = 0;
		FCentralDirectoryEntriesFound = 0;
	}

	/**
	 * Asks FOnRead for up to sz bytes and adds what arrives to FInputSpool, after the current
	 * content or, with atStart, before it; the tail scans need prepending because they read
	 * successively earlier parts of the stream. Returns the count read. Example: a 3-byte spool
	 * plus 4096 bytes read at the start gives a 4099-byte spool with the new bytes first.
	 */
	public final int readDataToSpool(int sz, boolean atStart)
	{
		int result = 0;
		TSBBoolean Eof = new TSBBoolean();
		byte[] Arr = new byte[0];
		int Cnt;
		int Prev;
		TSBBoolean.assign(false).fpcDeepCopy(Eof);
		Arr =  (byte[])ArrayHelper.resize(Arr, new byte[ sz], false, true);
		byte [][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = Arr;
		int [] countRef = new int[1];
		countRef[0] = result;
		// The reader receives the buffer and count through one-element arrays and may replace the
		// array, so both are taken back afterwards.
		FOnRead.invoke(this, null, bufRef, 0, sz, countRef, Eof);
		Arr = bufRef[0];
		result = countRef[0];
		// A zero-byte result counts as end of data only when bytes were actually requested.
		if ((result == 0) && (sz > 0))
			FEndOfData = true;
 else
			FEndOfData = false;
		if (result > 0)
		{
			Prev = FInputSpool == null? (int)0 : (int)(FInputSpool.length);
			Cnt = Prev + result;
			FInputSpool =  (byte[])ArrayHelper.resize(FInputSpool, new byte[ Cnt], false, true);
			if (!atStart)
				SBBufferUtils.sbMove(Arr, 0, FInputSpool, Prev, result);
 else
			{
				// The old content is moved right by the count read before the new bytes are copied
				// to the front; in the other order the new bytes would overwrite it.
				SBBufferUtils.sbMove(FInputSpool, 0, FInputSpool, result, Prev);
				SBBufferUtils.sbMove(Arr, 0, FInputSpool, 0, result);
			}
		}
		byte [][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = Arr;
		SBUtils.releaseArray(releaseRef);
		Arr = releaseRef[0];
		return result;
	}

	/**
	 * Starts a full pass over InStream: binds FOnRead to onStreamRead, picks the starting state
	 * from the UseCentralDirectory setting, clears the per-pass state and the spool, and performs
	 * the first step.
	 */
	public final void process(TElStream InStream) throws ClassNotFoundException
	{
		FInputStream = InStream;
		// By default, set event handler to process stream.
		new TSBZipReadEvent(this,"onStreamRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class}).fpcDeepCopy(FOnRead);
		FOnRead.fpcDeepCopy(FExternalReadEvent);
		// If central directory is not being used, just iterate all file headers
		// one-by-one.
		if (!FUseCentralDirectory)
			FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
 else
		{
			// Central-directory mode is refused when one-pass is set; the search states seek
			// relative to the end of the stream.
			if (FOnePass)
				throw new EElZipError("Operation not supported in one-pass mode");
			FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEARCH;
			FProcessedTailData = 0;
			FInputSpoolPosition = 0;
		}
		FFileEntriesFound = 0;
		FCurrentEntity = null;
		FCurrentEntitySignature = 0;
		FCurrentLocalHeader = null;
		FCentralDirectoryAvailable = false;
		FSignatureRead = false;
		FEndOfData = false;
		FInputSpool = new byte[ 0];
		FInputSpoolPosition = 0;
		FProcessed = false;
		FZip64Format = false;
		dataAvailable();
	}

	/**
	 * Reads one local file header from InStream into the caller's OutHeader[0], which must already
	 * exist. Returns true when the next four bytes are the local header signature and the header
	 * loads; returns false for another signature, or when a load error is swallowed by the default
	 * handler. FCurrentLocalHeader is cleared afterwards, so the caller keeps the only reference.
	 */
	public final boolean processLocalHeader(TElStream InStream, TElZipLocalFileHeader [] OutHeader)
	{
		try
		{
			boolean result = false;
			FInputStream = InStream;
			// By default, set event handler to process stream.
			new TSBZipReadEvent(this,"onStreamRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class}).fpcDeepCopy(FOnRead);
			FOnRead.fpcDeepCopy(FExternalReadEvent);
			FCurrentLocalHeader = OutHeader[0];
			// Read the signature and load the header if it is a local file header.
			int[] signature = new int[1];
			signature[0] = FCurrentEntitySignature;
			boolean sigRead = readUInt32(signature);
			FCurrentEntitySignature = signature[0];
			if (sigRead && FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER)
			{
				// The signature is already consumed, so the header starts 4 bytes before the
				// current position.
				FCurrentLocalHeader.setPosition(FInputStream.getPosition() - 4);
				FCurrentLocalHeader.setOnRead(FOnRead);
				FCurrentLocalHeader.load(null);
				try 
				{
					// Feeds the header until it is complete; the data offset is then the stream
					// position right after the header.
					while (!(FCurrentLocalHeader.getLoaded()))
						FCurrentLocalHeader.dataAvailable();
					FCurrentLocalHeader.setDataOffset(FInputStream.getPosition());
					result = true;
				}
				catch (Exception e)
				{
					// The exception is rethrown only when defaultExceptionHandler returns true;
					// otherwise the result stays false.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
				}
				FCurrentLocalHeader = null;
			}
			return result;
		}
		catch (Throwable thrown)
		{
			// Passes ClassNotFoundException from Class.forName, and anything rethrown above, out
			// of a method that declares no checked exceptions.
			throw rethrow(thrown);
		}
	}

	/**
	 * Loads a data descriptor from the current stream position, creating one in PDataDescriptor[0]
	 * when it is null; no signature is read first. Returns true on a full load, and false when the
	 * default handler swallows an error.
	 */
	public final boolean processDataDescriptor(TElStream InStream, TElZipDataDescriptor [] PDataDescriptor)
	{
		try
		{
			boolean result = false;
			FInputStream = InStream;
			// By default, set event handler to process stream.
			new TSBZipReadEvent(this,"onStreamRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class}).fpcDeepCopy(FOnRead);
			FOnRead.fpcDeepCopy(FExternalReadEvent);
			if (PDataDescriptor[0] == null)
				PDataDescriptor[0] = new TElZipDataDescriptor();
			PDataDescriptor[0].setOnRead(FOnRead);
			PDataDescriptor[0].load(null);
			try 
			{
				while (!(PDataDescriptor[0].getLoaded()))
					PDataDescriptor[0].dataAvailable();
				result = true;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns false when no reader is bound or fewer than 4 bytes are available yet, so the caller
	 * returns and tries again on the next call. Example: a spool holding 1 byte from an earlier
	 * short read requests 3 more.
	 */
	public final boolean readUInt32(int [] OutValue)
	{
		boolean result;
		result = false;
		if (FOnRead.method.method != null)
		{
			if (FInputSpool == null || FInputSpool.length < 4)
				readDataToSpool(4 - (FInputSpool == null? (int)0 : (int)(FInputSpool.length)), false);
			// After a successful read the spool is emptied; it is only ever topped up to 4 bytes
			// here. Short input after end of data throws instead of returning false.
			if (FInputSpool != null && FInputSpool.length >= 4)
			{
				OutValue[0] = SBZipUtils.bufferToUINT32(FInputSpool, 0);
				FInputSpool = new byte[ 0];
				result = true;
			}
 else
			if (FEndOfData)
				throw new EElZipError("Unexpected end of data");
		}
		return result;
	}

	// Supplies central directory data produced by the OnProcessCentralDirectory
	// handler, reading the archive through the original reader.
	public final void onCentralDirectoryRead(DestructibleObject Sender, DestructibleObject ADecompressor, byte [][] PBuffer, int Offset, int Size, int [] OrigSize, TSBBoolean AEOF)
	{
		int RetryCount;
		TSBBoolean OrigEOF = new TSBBoolean();
		byte[]Arr = new byte[0];
		byte[]SpoolRef = new byte[0];
		int needToRead;
		int Produced;
		int Prev;
		// Used as FOnRead while a compressed or encrypted ZIP64 directory is read, so central
		// headers receive decoded bytes; without an OnProcessCentralDirectory handler there is no
		// way to decode them.
		if (!(FOnProcessCentralDirectory.method.method != null))
			throw new EElZipError("Central directory processing failed");
		BooleanAssignHelper.assignBooleans(false, OrigEOF, true, OrigEOF);
		RetryCount = 0;
		// Each pass either serves the request from the decoded spool or pulls more raw bytes. The
		// XOR with the sign bit compares longs as unsigned. Example: Size 46, empty spool,
		// compressed size 1000 and a handler producing 3000 bytes: the raw 1000 bytes are read and
		// decoded, the handler is flushed, and the next pass returns 46 bytes, leaving 2954 in the
		// spool.
		while (true)
		{
			if ((FCentralDirSpool != null? (int)(FCentralDirSpool.length) : (int)0) >= Size || (FZip64EndOfCentralDir.getCompressedSize() ^ 0x8000000000000000L) <= (FProcessedCentralDirData ^ 0x8000000000000000L))
			{
				// The request is served once the spool holds Size bytes or no raw input remains,
				// in which case fewer bytes, possibly zero, are returned. The served bytes are
				// removed by moving the rest to the front and shrinking the spool.
				RetryCount = (int)(SBUtils.min((long)Size, (long)(FCentralDirSpool != null? (int)(FCentralDirSpool.length) : (int)0)));
				OrigSize[0] = RetryCount;
				if (RetryCount > 0)
				{
					SBBufferUtils.sbMove(FCentralDirSpool, 0, PBuffer[0], Offset, RetryCount);
					SBBufferUtils.sbMove(FCentralDirSpool, OrigSize[0], FCentralDirSpool, 0, (FCentralDirSpool != null? (int)(FCentralDirSpool.length) : (int)0) - OrigSize[0]);
					FCentralDirSpool = (byte[])ArrayHelper.resize(FCentralDirSpool, new byte[ (FCentralDirSpool != null? (int)(FCentralDirSpool.length) : (int)0) - OrigSize[0]], false, true);
				}
				// End of data is reported only when the original reader reported its end and no
				// decoded bytes are left.
				TSBBoolean.assign(TSBBoolean.and(OrigEOF, FCentralDirSpool == null || FCentralDirSpool.length == 0)).fpcDeepCopy(AEOF);
				break;
			}
			// Each raw read is capped at 65536 bytes and at the compressed bytes not yet read.
			needToRead = (int)(SBUtils.min(65536L, (int)(FZip64EndOfCentralDir.getCompressedSize() - FProcessedCentralDirData)));
			Arr =  (byte[])ArrayHelper.resize(Arr, new byte[ needToRead], false, true);
			byte [][] readRef = new byte[1][];
			ArrayHelper.initElement(readRef, 0);
			readRef[0] = Arr;
			int [] readCount = new int[1];
			readCount[0] = RetryCount;
			FOriginalOnRead.invoke(this, null, readRef, 0, needToRead, readCount, OrigEOF);
			Arr = readRef[0];
			RetryCount = readCount[0];
			if (RetryCount > 0)
			{
				int [] outSize = new int[1];
				// The handler receives an output buffer of the input size plus 65536 and returns,
				// through outSize, how many bytes it produced.
				outSize[0] = RetryCount + 65536;
				SpoolRef = (byte[])ArrayHelper.resize(SpoolRef, new byte[ RetryCount + 65536], false, true);
				byte [][] outRef = new byte[1][];
				ArrayHelper.initElement(outRef, 0);
				outRef[0] = SpoolRef;
				FOnProcessCentralDirectory.invoke(this, Arr, 0, RetryCount, outRef, 0, outSize);
				SpoolRef = outRef[0];
				if (outSize[0] > 0)
				{
					Prev = FCentralDirSpool != null? (int)(FCentralDirSpool.length) : (int)0;
					FCentralDirSpool = (byte[])ArrayHelper.resize(FCentralDirSpool, new byte[ Prev + outSize[0]], false, true);
					SBBufferUtils.sbMove(SpoolRef, 0, FCentralDirSpool, Prev, outSize[0]);
				}
			}
			// Raw reading continues until the original reader reports end of data or the full
			// compressed size has been read.
			FProcessedCentralDirData = FProcessedCentralDirData + RetryCount;
			if (!TSBBoolean.or(OrigEOF, FZip64EndOfCentralDir.getCompressedSize() == FProcessedCentralDirData))
				continue;
			// All input is consumed: collect the remaining output of the handler.
			SpoolRef =  (byte[])ArrayHelper.resize(SpoolRef, new byte[ 65536], false, true);
			Produced = 65536;
			do 
			{
				byte [][] flushRef = new byte[1][];
				ArrayHelper.initElement(flushRef, 0);
				flushRef[0] = SpoolRef;
				int [] flushCount = new int[1];
				flushCount[0] = Produced;
				// Calls with zero input bytes until the handler produces nothing, so output it
				// held back reaches the spool.
				FOnProcessCentralDirectory.invoke(this, Arr, 0, 0, flushRef, 0, flushCount);
				SpoolRef = flushRef[0];
				Produced = flushCount[0];
				if (Produced > 0)
				{
					Prev = FCentralDirSpool != null? (int)(FCentralDirSpool.length) : (int)0;
					FCentralDirSpool = (byte[])ArrayHelper.resize(FCentralDirSpool, new byte[ Prev + Produced], false, true);
					SBBufferUtils.sbMove(SpoolRef, 0, FCentralDirSpool, Prev, Produced);
				}
			}
			while (!(Produced == 0));
		}
		byte [][] arrRef = new byte[1][];
		ArrayHelper.initElement(arrRef, 0);
		arrRef[0] = Arr;
		byte [][] spoolRefHolder = new byte[1][];
		ArrayHelper.initElement(spoolRefHolder, 0);
		spoolRefHolder[0] = SpoolRef;
		SBUtils.releaseArrays(arrRef, spoolRefHolder);
	}

	/**
	 * Reader bound while the end-of-central-directory record is parsed out of the tail already
	 * held in FInputSpool; it serves bytes from FInputSpoolPosition onwards. Example: a 1024-byte
	 * spool with the cursor at 1004 answers a 30-byte request with 20 bytes and sets AEOF.
	 */
	public final void onSpoolRead(DestructibleObject Sender, DestructibleObject ADecompressor, byte [][] PBuffer, int Offset, int Size, int [] OrigSize, TSBBoolean AEOF)
	{
		int Cnt;
		Cnt = (FInputSpool != null? (int)(FInputSpool.length) : (int)0) - FInputSpoolPosition;
		if (Size >= Cnt)
			Size = Cnt;
		if (Size <= 0)
			OrigSize[0] = 0;
 else
		{
			SBBufferUtils.sbMove(FInputSpool, FInputSpoolPosition, PBuffer[0], Offset, Size);
			OrigSize[0] = Size;
			FInputSpoolPosition = FInputSpoolPosition + Size;
		}
		TSBBoolean.assign((FInputSpool != null? (int)(FInputSpool.length) : (int)0) <= FInputSpoolPosition).fpcDeepCopy(AEOF);
	}

	// Reads a maximum of Size bytes from the input stream. May read less.
	public final void onStreamRead(DestructibleObject Sender, DestructibleObject ADecompressor, byte [][] PBuffer, int Offset, int Size, int [] OrigSize, TSBBoolean AEOF)
	{
		if (FInputStream != null)
		{
			// The request is cut to the bytes left in the stream. When nothing can be read, AEOF
			// tells whether the stream is at its end; AEOF is also set when a read returns zero
			// bytes or no stream is bound. Example: with 10 bytes left, a 4096-byte request reads
			// 10 and AEOF stays false.
			if (Size > SBStreams.streamBytesRemaining(FInputStream))
				Size = (int)(SBStreams.streamBytesRemaining(FInputStream));
			TSBBoolean.assign(false).fpcDeepCopy(AEOF);
			if (Size <= 0)
			{
				OrigSize[0] = 0;
				TSBBoolean.assign(SBStreams.streamBytesRemaining(FInputStream) <= 0).fpcDeepCopy(AEOF);
				return;
			}
			byte [][] bufRef = new byte[1][];
			ArrayHelper.initElement(bufRef, 0);
			bufRef[0] = PBuffer[0];
			OrigSize[0] = readFromStream(bufRef, Offset, Size);
			PBuffer[0] = bufRef[0];
			if (OrigSize[0] != 0)
				return;
		}
		 else
		OrigSize[0] = 0;
		TSBBoolean.assign(true).fpcDeepCopy(AEOF);
	}

	/**
	 * Sets FEndOfData only when a positive request returned zero bytes.
	 */
	private int readFromStream(byte [][] PBuffer, int Offset, int Size)
	{
		int result;
		result = FInputStream.read(PBuffer[0], Offset, Size);
		if (result != 0 || Size <= 0)
			FEndOfData = false;
 else
			FEndOfData = true;
		return result;
	}

	private void doArchiveError(int ErrorCode, String ErrorMessage, TSBBoolean SkipError)
	{
		// SkipError starts as true, so without an OnArchiveError handler every error is skipped
		// and the caller takes its recovery path; a handler can clear it to make the caller throw.
		TSBBoolean.assign(true).fpcDeepCopy(SkipError);
		if (FOnArchiveError.method.method != null)
			FOnArchiveError.invoke(this, ErrorCode, ErrorMessage, SkipError);
	}

	private void doCentralDirectoryFound()
	{
		if (FOnCentralDirectoryFound.method.method != null)
			FOnCentralDirectoryFound.invoke(this);
	}

	private void doCentralDirectoryProcessed()
	{
		if (FOnCentralDirectoryProcessed.method.method != null)
			FOnCentralDirectoryProcessed.invoke(this);
	}

	private void doCentralFileHeaderLoaded(TElZipCentralFileHeader Header)
	{
		if (FOnCentralFileHeaderLoaded.method.method != null)
			FOnCentralFileHeaderLoaded.invoke(this, Header);
	}

	private void doDataDescriptorLoaded(TElZipLocalFileHeader Header)
	{
		if (FOnDataDescriptorLoaded.method.method != null)
			FOnDataDescriptorLoaded.invoke(this, Header);
	}

	/**
	 * With an OnFileData handler the stream is not moved here, so the next local header is read
	 * from wherever the handler leaves the position. The compressed size is masked to treat it as
	 * unsigned.
	 */
	private void doFileData(TElZipLocalFileHeader Header)
	{
		// Without a handler, skip the compressed data of the entry.
		if (FOnFileData.method.method == null)
			FInputStream.seek(Header.getCompressedSize() & 0xffffffffL, TSBSeekOrigin.soFromCurrent);
 else
			FOnFileData.invoke(this, Header);
	}

	private void doFileHeadersLoaded()
	{
		if (FOnFileHeadersLoaded.method.method != null)
			FOnFileHeadersLoaded.invoke(this);
	}

	private void doLocalFileHeaderLoaded(TElZipLocalFileHeader Header)
	{
		if (FOnLocalFileHeaderLoaded.method.method != null)
			FOnLocalFileHeaderLoaded.invoke(this, Header);
	}

	/**
	 * Does nothing once FProcessed is set, and nothing before process has chosen a starting state,
	 * because the constructor leaves ZIP_STATE_UNKNOWN.
	 */
	public final void dataAvailable() throws ClassNotFoundException
	{
		TSBBoolean SkipError = new TSBBoolean();
		int i;
		int Cnt;
		int pos;
		// Main data processing cycle: ProcessingState is changed in response
		// to data from the underlying stream.
		TSBBoolean.assign(false).fpcDeepCopy(SkipError);
		if (FProcessed)
			return;
		if (FProcessingState == SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER)
		{
			if (!FSignatureRead)
			{
				int[] signature = new int[1];
				signature[0] = FCurrentEntitySignature;
				boolean sigRead = readUInt32(signature);
				FCurrentEntitySignature = signature[0];
				if (!sigRead)
					return;
				FSignatureRead = true;
				// Any other signature, such as the first central file header, ends sequential
				// reading: the headers-loaded event fires and the pass is marked processed.
				if (FCurrentEntitySignature != SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER)
				{
					doFileHeadersLoaded();
					FProcessed = true;
					return;
				}
				FCurrentLocalHeader = new TElZipLocalFileHeader();
				// The header starts 4 bytes before the position reached after its signature.
				FCurrentLocalHeader.setPosition(FInputStream.getPosition() - 4);
				FCurrentLocalHeader.setOnRead(FOnRead);
				FCurrentLocalHeader.load(null);
			}
			// The header may need several calls to load; FSignatureRead keeps it from being
			// recreated meanwhile.
			FCurrentLocalHeader.dataAvailable();
			if (!(FCurrentLocalHeader.getLoaded()))
				return;
			FCurrentLocalHeader.setDataOffset(FInputStream.getPosition());
			doLocalFileHeaderLoaded(FCurrentLocalHeader);
			FProcessingState = SBZipEntities.ZIP_STATE_FILE_DATA;
			FSignatureRead = false;
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_FILE_DATA)
		{
			if (!(FCurrentLocalHeader != null))
				throw new EElZipError("Invalid data sequence");
			doFileData(FCurrentLocalHeader);
			// When the header says a data descriptor follows the data, it is loaded next;
			// otherwise the next local header is read.
			if (FCurrentLocalHeader.getDataDescriptorUsed())
			{
				FProcessingState = SBZipEntities.ZIP_STATE_DATA_DESCRIPTOR;
				FCurrentLocalHeader.setDataDescriptor(new TElZipDataDescriptor());
				FCurrentLocalHeader.getDataDescriptor().setOnRead(FOnRead);
				FCurrentLocalHeader.getDataDescriptor().load(null);
			}
 else
			{
				FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
				FSignatureRead = false;
				// freeAndNil releases the header and sets the field back to null through the
				// array.
				Object [] freed = new Object[1];
				freed[0] = FCurrentLocalHeader;
				SBUtils.freeAndNil(freed);
				FCurrentLocalHeader = (TElZipLocalFileHeader)(freed[0]);
			}
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_DATA_DESCRIPTOR)
		{
			if (!(FCurrentLocalHeader != null))
				throw new EElZipError("Invalid data sequence");
			FCurrentLocalHeader.getDataDescriptor().dataAvailable();
			if (!(FCurrentLocalHeader.getDataDescriptor().getLoaded()))
				return;
			doDataDescriptorLoaded(FCurrentLocalHeader);
			FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
			FSignatureRead = false;
			Object [] freed = new Object[1];
			freed[0] = FCurrentLocalHeader;
			SBUtils.freeAndNil(freed);
			FCurrentLocalHeader = (TElZipLocalFileHeader)(freed[0]);
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEEK)
		{
			// Locate the central directory by scanning backwards for central file headers.
			Cnt = (FInputSpool == null? (int)0 : (int)(FInputSpool.length)) + 4096;
			// Each call extends the window by 4096 bytes, clamped so it never reaches before the
			// start of the stream. The window ends FDroppedTailData bytes before the end, and only
			// the part not yet in the spool is read and prepended.
			if (Cnt + FDroppedTailData > SBStreams.streamSize(FInputStream))
				Cnt = (int)(SBStreams.streamSize(FInputStream) - FDroppedTailData);
			if ((FInputSpool == null? (int)0 : (int)(FInputSpool.length)) < Cnt)
			{
				FInputStream.seek(-Cnt - FDroppedTailData, TSBSeekOrigin.soFromEnd);
				readDataToSpool(Cnt - (FInputSpool == null? (int)0 : (int)(FInputSpool.length)), true);
			}
			Cnt = FInputSpool == null? (int)0 : (int)(FInputSpool.length);
			pos = Cnt - 1;
			if (pos >= 3)
			{
				do 
				{
					// Checks every offset from the last possible one (pos - 3) down to 0. Because
					// the scan runs backwards, each match replaces the recorded one, leaving the
					// earliest header in the window.
					i = SBZipUtils.bufferToUINT32(FInputSpool, pos - 3);
					if (SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER == i)
					{
						// Distance from the stream end to the match start. Example: stream 10000
						// bytes, nothing dropped, a 4096-byte window starting at 5904, and a match
						// at spool offset 100 give 0 + 4096 - 103 + 3 = 3996, which is offset 6004
						// in the stream.
						FLastCentralHeaderPosition = FDroppedTailData + Cnt - pos + 3;
						FCentralDirectoryEntriesFound = FCentralDirectoryEntriesFound + 1;
					}
					// Scan backwards one byte at a time.
					if (pos <= 3)
						break;
					pos--;
				}
				while (true);
			}
			// The scan stops when the window reaches more than 65541 bytes before the earliest
			// header found (with no match the recorded value is still -1), or when the whole
			// stream has been covered.
			if ((FLastCentralHeaderPosition + 65541) < (FDroppedTailData + Cnt - 3) || (Cnt + FDroppedTailData) >= SBStreams.streamSize(FInputStream))
			{
				if (FCentralDirectoryEntriesFound > 0)
				{
					// Converts the distance into an absolute offset. ZIP64 format is chosen when
					// the count reaches 65535 or the offset reaches 4294967295; the 32-bit record
					// then carries 65535 and -1 and a new ZIP64 record holds the real values. The
					// size is unknown, so it is set to 0.
					FLastCentralHeaderPosition = SBStreams.streamSize(FInputStream) - FLastCentralHeaderPosition;
					// The earliest central file header found marks the start
					// of the central directory.
					FZip64Format = (FCentralDirectoryEntriesFound >= 65535 || FLastCentralHeaderPosition >= 4294967295L);
					FEndOfCentralDir = new TElZipEndOfCentralDirectory();
					// The directory size is unknown here, so the check against the reported
					// directory end after the last header must be skipped.
					FNoCentralDirectorySize = true;
					if (!FZip64Format)
					{
						FEndOfCentralDir.setEntriesCount((int)(FCentralDirectoryEntriesFound));
						FEndOfCentralDir.setCentralDirOffset((int)(FLastCentralHeaderPosition));
						FEndOfCentralDir.setCentralDirSize(0);
					}
 else
					{
						FEndOfCentralDir.setEntriesCount(65535);
						FEndOfCentralDir.setCentralDirOffset(-1);
						FEndOfCentralDir.setCentralDirSize(-1);
						FZip64EndOfCentralDir = new TElZip64EndOfCentralDirectory();
						FZip64EndOfCentralDir.setEntriesCount(FCentralDirectoryEntriesFound);
						FZip64EndOfCentralDir.setCentralDirOffset(FLastCentralHeaderPosition);
						FZip64EndOfCentralDir.setCentralDirSize(0);
					}
					doCentralDirectoryFound();
					FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
					FInputStream.setPosition(FLastCentralHeaderPosition);
					FInputSpool = new byte[ 0];
					FInputSpoolPosition = 0;
					return;
				}
 else
				{
					// With no header found the error is raised; if it is skipped, processing
					// restarts from the beginning as a sequential local header walk.
					doArchiveError(SBZipEntities.ZIP_ERROR_CDIR_NOT_FOUND, "Central directory not found", SkipError);
					if (!TSBBoolean.assign(SkipError))
						throw new EElZipFatalError("Central directory not found");
					FCentralDirectoryAvailable = false;
					FInputSpool = new byte[ 0];
					FInputSpoolPosition = 0;
					FInputStream.seek(0, TSBSeekOrigin.soFromBeginning);
					FProcessedTailData = 0;
					FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
					return;
				}
			}
			Cnt = FInputSpool == null? (int)0 : (int)(FInputSpool.length);
			Cnt = Cnt - 3;
			// All but 3 bytes of the window are counted as dropped and the spool is cut to 3
			// bytes, so the next window ends just after them and a signature crossing the boundary
			// is still found. Example: a 4096-byte window adds 4093 to FDroppedTailData.
			FDroppedTailData += Cnt;
			FInputSpool =  (byte[])ArrayHelper.resize(FInputSpool, new byte[ 3], false, true);
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEARCH)
		{
			// Seek for end of central directory in the input stream.
			// If the central directory is found, start its reading from there.
			// Also do the same for ZIP64 locator.
			if (SBStreams.streamSize(FInputStream) < 22)
				throw new EElZipFatalError("Invalid input block size");
			// Streams under 22 bytes are rejected. The tail window grows by 1024 bytes per call,
			// clamped to the stream size, and only the new earlier part is read and prepended.
			Cnt = (FInputSpool == null? (int)0 : (int)(FInputSpool.length)) + 1024;
			if (Cnt > SBStreams.streamSize(FInputStream))
				Cnt = (int)(SBStreams.streamSize(FInputStream));
			if ((FInputSpool == null? (int)0 : (int)(FInputSpool.length)) < Cnt)
			{
				FInputStream.seek(-Cnt, TSBSeekOrigin.soFromEnd);
				readDataToSpool(Cnt - (FInputSpool == null? (int)0 : (int)(FInputSpool.length)), true);
			}
			Cnt = FInputSpool == null? (int)0 : (int)(FInputSpool.length);
			pos = Cnt - FProcessedTailData;
			// pos starts before the already scanned tail and goes down to 4, so the 4 bytes at pos
			// - 4 are always inside the spool; the first match found from the end wins. Example:
			// after a first 1024-byte window FProcessedTailData is 1021; with 2048 bytes the scan
			// starts at pos 1027, so it checks offset 1023 downwards.
			if ((pos - 1) >= 3)
			{
				do 
				{
					i = SBZipUtils.bufferToUINT32(FInputSpool, pos - 4);
					if (SBZipUtils.ZIP_SIGNATURE_END_OF_CENTRAL_DIR == i)
					{
						// The cursor is placed right after the signature so onSpoolRead hands the
						// record body to the loader.
						FInputSpoolPosition = pos;
						FEndOfCentralDir = new TElZipEndOfCentralDirectory();
						FEndOfCentralDir.setOnRead(new TSBZipReadEvent(this,"onSpoolRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class}));
						try 
						{
							FEndOfCentralDir.load(null);
							do 
							{
								FEndOfCentralDir.dataAvailable();
							}
							while (!(FEndOfCentralDir.getLoaded()));
						}
						catch (Exception e)
						{
							// A load failure that the default handler does not rethrow discards
							// the record and reports it; if skipped, the backward header scan
							// takes over.
							if (SBBaseClasses.defaultExceptionHandler(e, ""))
								throw e;
							Object [] freed = new Object[1];
							freed[0] = FEndOfCentralDir;
							SBUtils.freeAndNil(freed);
							FEndOfCentralDir = (TElZipEndOfCentralDirectory)(freed[0]);
							doArchiveError(SBZipEntities.ZIP_ERROR_CDIR_LOCATOR_CORRUPTED, "Central directory locator corrupted or not found", SkipError);
							if (!TSBBoolean.assign(SkipError))
								throw e;
							seekForCentralDirectory();
							return;
						}
						// The record's position is taken as the stream size minus its body size.
						FEndOfCentralDir.setPosition(SBStreams.streamSize(FInputStream) - (FEndOfCentralDir.getBodySize() & 0xffffffffL));
						FCentralDirectoryAvailable = true;
						FNoCentralDirectorySize = false;
						// If the CD location is valid, start processing it,
						// otherwise continue with the ZIP64 locator.
						if (((FEndOfCentralDir.getCentralDirOffset()) != -1) && (FEndOfCentralDir.getEntriesCount()) != 65535)
						{
							// Reached only when the offset is not -1 and the count is not 65535;
							// any other record goes on to the ZIP64 locator.
							doCentralDirectoryFound();
							FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
							FZip64Format = false;
							// The 32-bit offset is masked so offsets of 2 GiB and above are not
							// treated as negative.
							FInputStream.setPosition(FEndOfCentralDir.getCentralDirOffset() & 0xffffffffL);
							FInputSpool = new byte[ 0];
							FInputSpoolPosition = 0;
							return;
						}
						// For ZIP64 file, proceed checking the ZIP64 EOCD record locator.
						if ((FEndOfCentralDir.getPosition() ^ 0x8000000000000000L) < (20L ^ 0x8000000000000000L))
							throw new EElZipError("Invalid ZIP packet");
						// A position below 20 (compared as unsigned) is rejected, because the
						// locator is read from the 20 bytes just before the record; the spool is
						// cleared so readUInt32 reads the locator's signature fresh.
						FInputSpool = new byte[ 0];
						FInputSpoolPosition = 0;
						FInputStream.setPosition(FEndOfCentralDir.getPosition() - 20);
						int[] signature = new int[1];
						signature[0] = FCurrentEntitySignature;
						readUInt32(signature);
						FCurrentEntitySignature = signature[0];
						if (FCurrentEntitySignature != SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR_LOCATOR)
						{
							doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_LOCATOR_CORRUPTED, "Zip64 end of central directory locator record corrupted or not found", SkipError);
							if (!TSBBoolean.assign(SkipError))
								throw new EElZipFatalError("Unexpected packet signature");
							seekForCentralDirectory();
							return;
						}
						// The locator is read straight from the stream; its offset points at the
						// ZIP64 record, and the next state starts reading that record's signature
						// there.
						TElZip64EndOfCentralDirectoryLocator locator = new TElZip64EndOfCentralDirectoryLocator();
						locator.setOnRead(new TSBZipReadEvent(this,"onStreamRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class}));
						try 
						{
							locator.load(null);
							do 
							{
								locator.dataAvailable();
							}
							while (!(locator.getLoaded()));
							FInputStream.setPosition(locator.getOffset());
							Object [] freed = new Object[1];
							freed[0] = locator;
							SBUtils.freeAndNil(freed);
							locator = (TElZip64EndOfCentralDirectoryLocator)(freed[0]);
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, ""))
								throw e;
							doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_LOCATOR_CORRUPTED, "Zip64 end of central directory locator record corrupted or not found", SkipError);
							if (!TSBBoolean.assign(SkipError))
								throw new EElZipFatalError("Unexpected packet signature");
							seekForCentralDirectory();
							return;
						}
						// Format becomes ZIP64 only after the locator loads; the ZIP64 record
						// itself is read on the next call.
						FProcessingState = SBZipEntities.ZIP_STATE_ZIP64_END_OF_CENTRAL_DIR;
						FZip64Format = true;
						return;
					}
					// Scan backwards one byte at a time.
					if ((pos - 1) <= 3)
						break;
					pos--;
				}
				while (true);
			}
			Cnt = FInputSpool == null? (int)0 : (int)(FInputSpool.length);
			// Keeps a 3-byte overlap for the next scan. Windows of up to 4096 bytes return and
			// retry with 1024 more; since each call adds 1024, at most 5120 trailing bytes are
			// searched before the record is reported missing, and fewer when the whole stream is
			// already in the spool.
			FProcessedTailData = Cnt - 3;
			if (Cnt <= 4096 && Cnt < SBStreams.streamSize(FInputStream))
				return;
			doArchiveError(SBZipEntities.ZIP_ERROR_CDIR_LOCATOR_CORRUPTED, "Central directory locator corrupted or not found", SkipError);
			if (!TSBBoolean.assign(SkipError))
				throw new EElZipFatalError("Central directory locator corrupted or not found");
			seekForCentralDirectory();
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY)
		{
			// One central header is loaded per completed step until the loaded count equals the
			// entry count from the end record.
			if (getCentralDirectoryEntriesCount() != FFileEntriesFound)
			{
				if (!FSignatureRead)
				{
					int[] signature = new int[1];
					signature[0] = FCurrentEntitySignature;
					boolean sigRead = readUInt32(signature);
					FCurrentEntitySignature = signature[0];
					if (!sigRead)
						return;
					FSignatureRead = true;
					if (FCurrentEntitySignature != SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER)
						throw new EElZipError("Unexpected packet signature");
					FCurrentCentralHeader = new TElZipCentralFileHeader();
					// Headers read through the decoder get position 0; otherwise the position is
					// that of their signature in the stream.
					if (getCentralDirectoryCompressed() || getCentralDirectoryEncrypted())
						FCurrentCentralHeader.setPosition(0);
 else
						FCurrentCentralHeader.setPosition(FInputStream.getPosition() - 4);
					FCurrentCentralHeader.setOnRead(FOnRead);
					FCurrentCentralHeader.load(null);
				}
				FCurrentCentralHeader.dataAvailable();
				if (!(FCurrentCentralHeader.getLoaded()))
					return;
				doCentralFileHeaderLoaded(FCurrentCentralHeader);
				Object [] freed = new Object[1];
				freed[0] = FCurrentCentralHeader;
				SBUtils.freeAndNil(freed);
				FCurrentCentralHeader = (TElZipCentralFileHeader)(freed[0]);
				FSignatureRead = false;
				FFileEntriesFound = FFileEntriesFound + 1;
				return;
			}
			// After the last header the stream reader saved before decoding is put back into
			// FOnRead.
			if (getCentralDirectoryCompressed() || getCentralDirectoryEncrypted())
				FOriginalOnRead.fpcDeepCopy(FOnRead);
			doFileHeadersLoaded();
			if (!FNoCentralDirectorySize)
			{
				// If the current position differs from the reported end of the
				// central directory, a digital signature record follows.
				if (getCentralDirectoryPosition() + getCentralDirectorySize() != FInputStream.getPosition())
				{
					// Example: offset 5000 and size 460 with the stream at 5460 finishes the pass;
					// any other position sends processing to the digital signature state.
					FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIR_SIGNATURE;
					FSignatureRead = false;
					return;
				}
			}
			FProcessed = true;
			doCentralDirectoryProcessed();
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_ZIP64_END_OF_CENTRAL_DIR)
		{
			// Reads the ZIP64 record's signature at the offset given by the locator; a mismatch is
			// reported and, if skipped, the backward header scan takes over.
			if (!FSignatureRead)
			{
				int[] signature = new int[1];
				signature[0] = FCurrentEntitySignature;
				boolean sigRead = readUInt32(signature);
				FCurrentEntitySignature = signature[0];
				if (!sigRead)
					return;
				FSignatureRead = true;
				if (FCurrentEntitySignature != SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR)
				{
					doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_END_OF_CDIR_CORRUPTED, "Zip64 end of central directory record corrupted or not found", SkipError);
					if (!TSBBoolean.assign(SkipError))
						throw new EElZipError("Unexpected packet signature");
					seekForCentralDirectory();
					return;
				}
				FZip64EndOfCentralDir = new TElZip64EndOfCentralDirectory();
				// The record is loaded from the stream through FOnRead, starting 4 bytes before
				// the current position.
				FZip64EndOfCentralDir.setPosition(FInputStream.getPosition() - 4);
				FZip64EndOfCentralDir.setOnRead(FOnRead);
				FZip64EndOfCentralDir.load(null);
			}
			try 
			{
				FZip64EndOfCentralDir.dataAvailable();
			}
			catch (Exception e)
			{
				// Load errors are handled as for the 32-bit record: rethrown when the default
				// handler says so, otherwise reported and, if skipped, followed by the backward
				// scan.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_END_OF_CDIR_CORRUPTED, "Zip64 end of central directory record corrupted or not found", SkipError);
				if (!TSBBoolean.assign(SkipError))
					throw e;
				seekForCentralDirectory();
				return;
			}
			if (!(FZip64EndOfCentralDir.getLoaded()))
				return;
			doCentralDirectoryFound();
			// The directory offset is 64-bit here and used as it is.
			FInputStream.setPosition(FZip64EndOfCentralDir.getCentralDirOffset());
			FSignatureRead = false;
			if (getCentralDirectoryCompressed() || getCentralDirectoryEncrypted())
			{
				// For a compressed or encrypted directory the stream reader is saved and FOnRead
				// is pointed at onCentralDirectoryRead, so all later records read decoded bytes.
				FOnRead.fpcDeepCopy(FOriginalOnRead);
				new TSBZipReadEvent(this,"onCentralDirectoryRead", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class}).fpcDeepCopy(FOnRead);
				FProcessedCentralDirData = 0;
				FCentralDirSpool = new byte[ 0];
				FProcessingState = SBZipEntities.ZIP_STATE_ARCHIVE_EXTRA_DATA;
			}
 else
				FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_ARCHIVE_EXTRA_DATA)
		{
			if (!FSignatureRead)
			{
				int[] signature = new int[1];
				signature[0] = FCurrentEntitySignature;
				boolean sigRead = readUInt32(signature);
				FCurrentEntitySignature = signature[0];
				if (!sigRead)
					return;
				FSignatureRead = true;
				// The first decoded record may already be a central header; it is created here and
				// the state changes with FSignatureRead still true, so the directory state loads
				// it without reading another signature.
				if (FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER)
				{
					FCurrentCentralHeader = new TElZipCentralFileHeader();
					FCurrentCentralHeader.setPosition(0);
					FCurrentCentralHeader.setOnRead(FOnRead);
					FCurrentCentralHeader.load(null);
					FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
					return;
				}
				// Any signature other than a central header or archive extra data is fatal here.
				if (FCurrentEntitySignature != SBZipUtils.ZIP_SIGNATURE_ARCHIVE_EXTRA_DATA)
					throw new EElZipError("Unexpected packet signature");
				FArchiveExtraData = new TElZipArchiveExtraData();
				FArchiveExtraData.setPosition(0);
				FArchiveExtraData.setOnRead(FOnRead);
				FArchiveExtraData.load(null);
			}
			FArchiveExtraData.dataAvailable();
			if (!(FArchiveExtraData.getLoaded()))
				return;
			FSignatureRead = false;
			FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
		}
		else if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIR_SIGNATURE)
		{
			if (!FSignatureRead)
			{
				int[] signature = new int[1];
				signature[0] = FCurrentEntitySignature;
				boolean sigRead = readUInt32(signature);
				FCurrentEntitySignature = signature[0];
				if (!sigRead)
					return;
				FSignatureRead = true;
				if (FCurrentEntitySignature != SBZipUtils.ZIP_SIGNATURE_DIGITAL_SIGNATURE)
					throw new EElZipError("Unexpected packet signature");
				FCentralDirectorySignature = new TElZipCentralDirectorySignature();
				// Unlike the other records, the signature record's position is taken after its 4
				// signature bytes.
				FCentralDirectorySignature.setPosition(FInputStream.getPosition());
				FCentralDirectorySignature.setOnRead(FOnRead);
				FCentralDirectorySignature.load(null);
			}
			FCentralDirectorySignature.dataAvailable();
			if (!(FCentralDirectorySignature.getLoaded()))
				return;
			FProcessed = true;
			doCentralDirectoryProcessed();
		}
	}

	public TElZipProcessor()
	{
		super();
		FOnRead = new TSBZipReadEvent();
		FOriginalOnRead = new TSBZipReadEvent();
		FOnLocalFileHeaderLoaded = new TSBZipLocalFileHeaderLoadedEvent();
		FOnCentralFileHeaderLoaded = new TSBZipCentralFileHeaderLoadedEvent();
		FOnFileData = new TSBZipFileDataEvent();
		FEndOfData = false;
		FInputStream = null;
		FOnePass = false;
		// Central-directory mode is the default; process decides the starting state, so the state
		// stays ZIP_STATE_UNKNOWN until then.
		FUseCentralDirectory = true;
		FCentralDirectoryAvailable = false;
		FProcessingState = SBZipEntities.ZIP_STATE_UNKNOWN;
		FProcessedTailData = 0;
		FEndOfCentralDir = null;
		FZip64EndOfCentralDir = null;
		FArchiveExtraData = null;
		FCurrentLocalHeader = null;
		FCurrentCentralHeader = null;
		FCurrentEntity = null;
		FOnFileHeadersLoaded = new TNotifyEvent();
		FOnCentralDirectoryProcessed = new TNotifyEvent();
		FProcessed = false;
		FZip64Format = false;
		FCentralDirSpool =  SBUtils.emptyArray();
		FProcessedCentralDirData = 0;
		FCentralDirectorySignature = null;
	}

	/**
	 * Frees the end records, the ZIP64 record, the archive extra data and the signature record,
	 * and releases both spools; the current header references are only cleared, since the states
	 * free the headers when each record is finished.
	 */
	@Override
	public void Destroy()
	{
		if (FEndOfCentralDir != null)
		{
			Object [] freed = new Object[1];
			freed[0] = FEndOfCentralDir;
			SBUtils.freeAndNil(freed);
			FEndOfCentralDir = (TElZipEndOfCentralDirectory)(freed[0]);
		}
		if (FZip64EndOfCentralDir != null)
		{
			Object [] freed = new Object[1];
			freed[0] = FZip64EndOfCentralDir;
			SBUtils.freeAndNil(freed);
			FZip64EndOfCentralDir = (TElZip64EndOfCentralDirectory)(freed[0]);
		}
		if (FArchiveExtraData != null)
		{
			Object [] freed = new Object[1];
			freed[0] = FArchiveExtraData;
			SBUtils.freeAndNil(freed);
			FArchiveExtraData = (TElZipArchiveExtraData)(freed[0]);
		}
		if (FCentralDirectorySignature != null)
		{
			Object [] freed = new Object[1];
			freed[0] = FCentralDirectorySignature;
			SBUtils.freeAndNil(freed);
			FCentralDirectorySignature = (TElZipCentralDirectorySignature)(freed[0]);
		}
		FInputStream = null;
		FCurrentLocalHeader = null;
		FCurrentCentralHeader = null;
		FCurrentEntity = null;
		byte [][] spoolRef = new byte[1][];
		ArrayHelper.initElement(spoolRef, 0);
		spoolRef[0] = FInputSpool;
		SBUtils.releaseArray(spoolRef);
		FInputSpool = spoolRef[0];
		byte [][] centralSpoolRef = new byte[1][];
		ArrayHelper.initElement(centralSpoolRef, 0);
		centralSpoolRef[0] = FCentralDirSpool;
		SBUtils.releaseArray(centralSpoolRef);
		FCentralDirSpool = centralSpoolRef[0];
		super.Destroy();
	}

	static {
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is erased, so the cast never fails and the original throwable propagates unchanged;
		// the RuntimeException return type lets callers write throw rethrow(...) to end a method.
		throw (T) thrown;
	}
}
