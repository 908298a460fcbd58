/*
 * Builds and rewrites TAR archives, optionally wrapped in GZip or BZip2, from files, directory
 * trees, streams and byte arrays. The add overloads only register entries in a directory tree,
 * mostly by copying their data into memory streams; nothing is written until compression runs.
 * Compression runs internalBeginCompression, internalUpdateCompression and
 * internalFinishCompression, either in one call through compress or spread over beginCompression,
 * updateCompression and endCompression, with FCompressing enforcing that order. All TAR bytes are
 * first assembled in the memory stream FOutputTempStream and only at the finish copied, compressed
 * or not, to FOutputStream at FOutputStreamBeginOffset. When the output is the archive that was
 * opened, entries already in it are copied block by block from FWorkStream rather than rebuilt.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElUStarTarHeader;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

/**
 * Works largely on inherited state: FArchiveEntries, FInputStream, FWorkStream, FOpened, FBuffer,
 * FProcessed, FOverallTotal, FOverallProcessed, FProcessingUnits and FCompressionMethod are used
 * here but not declared here. The static helpers below take CompressionContext objects whose self
 * field points back to this writer, so they read and write the same fields as the instance
 * methods.
 */
public class TElTarWriter extends TElTarReader {
    /**
     * Byte position in FOutputStream where the archive starts; internalBeginCompression sets it to
     * the stream's current position for a separate output, or 0 when rewriting the opened archive,
     * and internalFinishCompression writes the finished data from there.
     */
    protected long FOutputStreamBeginOffset;
    /**
     * True when the output is the archive's own input stream; it makes internalBeginCompression
     * seek to 0, makes internalCompressEntry mark written entries FAlreadyCompressed and free
     * their input streams, and keeps endCompression from freeing FOutputStream.
     */
    protected boolean FSameArchive;
    /**
     * Handler slots raised by the doCompression... helpers; each helper checks method.method for
     * null first, so an unset slot is simply skipped.
     */
    protected TSBTarCompressionStreamNeededEvent FOnCompressionStreamNeeded = new TSBTarCompressionStreamNeededEvent();
    protected TSBTarCompressionStartEvent FOnCompressionStart = new TSBTarCompressionStartEvent();
    protected TSBTarCompressionFinishedEvent FOnCompressionFinished = new TSBTarCompressionFinishedEvent();
    protected TSBTarCompressionTarToGZipStartEvent FOnCompressionTarToGZipStart = new TSBTarCompressionTarToGZipStartEvent();
    protected TSBTarCompressionTarToGZipFinishedEvent FOnCompressionTarToGZipFinished = new TSBTarCompressionTarToGZipFinishedEvent();
    protected TSBTarCompressionTarToBZip2StartEvent FOnCompressionTarToBZip2Start = new TSBTarCompressionTarToBZip2StartEvent();
    protected TSBTarCompressionTarToBZip2FinishedEvent FOnCompressionTarToBZip2Finished = new TSBTarCompressionTarToBZip2FinishedEvent();
    /**
     * Set by createArchive and cleared by close; while set, compress and beginCompression refuse
     * to fall back to the input stream, and internalBeginCompression skips copying earlier
     * entries.
     */
    protected boolean FNewArchive = false;
    /**
     * True between the start and end of a compression run; beginCompression and compress throw
     * "Invalid method sequence" when it is already set, updateCompression and endCompression when
     * it is not.
     */
    protected boolean FCompressing = false;
    protected TElStream FOutputStream = null;
    /**
     * Memory stream created by internalBeginCompression that receives the whole TAR image,
     * headers, data and padding; it is the processing unit's output and is freed at the end of
     * internalFinishCompression.
     */
    protected TElStream FOutputTempStream = null;
    /**
     * True when FOutputStream was opened here from a file name, so endCompression or compress's
     * finally block frees it; false for streams supplied by the caller.
     */
    protected boolean FOwnOutputStream = false;
    /**
     * Source of the entry currently being written, supplied by doCompressionStreamNeeded;
     * internalFinishCompression(entry) frees it only when FOwnCompressionStream is set.
     */
    protected TElStream FCompressionStream = null;
    protected boolean FOwnCompressionStream = false;
    /**
     * Reset to 0 at the start of each internalBeginCompression.
     */
    protected int FEntryCounter;
    /**
     * Decides by ordinal how add treats a name already present in the parent: 0 replaces, 1 keeps
     * the existing entry, 2 replaces only when the item on disk is newer, and any other value asks
     * through doUserActionNeeded.
     */
    protected TSBArcReplaceMode FReplaceMode;
    /**
     * Owner and group ids stamped on new entries; 0 leaves whatever the entry's attributes already
     * hold, because the add methods call setUID and setGID only for nonzero values.
     */
    protected int FTarUID;
    protected int FTarGID;
    /**
     * Passed to the GZip or BZip2 writer; internalBeginCompression rejects values outside 1..9
     * only when a compression method is selected, so a plain TAR run accepts any value.
     */
    protected int FCompressionLevel;
    /**
     * These three flags are passed unchanged to saveHeaderToStream for every header written.
     */
    protected boolean FUsePax;
    protected boolean FUseUStar;
    protected boolean FForceUStar;

    /**
     * Runs fpc_init_typed_consts_helper once when the class loads; that helper's body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Field initializers already create the event slots; the constructor then copies fresh empty
     * events into them and sets the defaults: level 6, PAX and UStar headers on, forced UStar off,
     * replace mode armNever, and ids 0 so entries keep their own.
     */
    public TElTarWriter()
    {
        super();
        // init internal fields
                new TSBTarCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
                new TSBTarCompressionStartEvent().fpcDeepCopy(FOnCompressionStart);
                new TSBTarCompressionFinishedEvent().fpcDeepCopy(FOnCompressionFinished);
                new TSBTarCompressionTarToGZipStartEvent().fpcDeepCopy(FOnCompressionTarToGZipStart);
                new TSBTarCompressionTarToGZipFinishedEvent().fpcDeepCopy(FOnCompressionTarToGZipFinished);
                new TSBTarCompressionTarToBZip2StartEvent().fpcDeepCopy(FOnCompressionTarToBZip2Start);
                new TSBTarCompressionTarToBZip2FinishedEvent().fpcDeepCopy(FOnCompressionTarToBZip2Finished);
                FEntryCounter = 0;
                FReplaceMode = TSBArcReplaceMode.armNever;
                FTarUID = 0;
                FTarGID = 0;
                FCompressionLevel = 6;
                FUsePax = true;
                FUseUStar = true;
                FForceUStar = false;
    }

    /**
     * Convenience overloads like this one pass getDirectory() as the parent to the full versions,
     * so entries land at the archive root.
     */
    public final TElTarArchiveDirectoryEntry add(String path, int mode, TElUStarTarHeader header)
    {
        return this.add(this.getDirectory(), path, mode, header);
    }

    /**
     * Supplies the default mask "*.*", which the full overload passes to enumDirectoryEntries.
     */
    public final void addDirContents(String path, int mode, TElUStarTarHeader header)
    {
        this.addDirContents(this.getDirectory(), path, "*.*", mode, header);
    }

    /**
     * Starts an incremental run into a newly created file. A blank or whitespace-only name instead
     * falls back to beginCompression(null), which rewrites the opened archive. The file stream is
     * owned here, so endCompression frees it, and the first internalUpdateCompression call already
     * writes every registered entry into the temp stream.
     */
    public final void beginCompression(String inFileName)
    {
        TSBInteger action = new TSBInteger();
        if (FCompressing)
            throw new EElTarError("Invalid method sequence");

        TSBInteger.assign(0).fpcDeepCopy(action);
        TElCustomFileSystemAdapter adapter =  currentFSAdapter();
        String trimmedFileName = SBStrUtils.stringTrim(inFileName);
        if ((trimmedFileName == null) || (trimmedFileName.length() == 0))
            beginCompression((TElStream)null);
        else 
        {
            FSameArchive = false;
            if (adapter.fileExists(inFileName))
            {
                // The action is reset to 0 before asking; afterwards only the value 4097 lets
                // creation continue, 4098 raises "File already exists" and any other value raises
                // "Invalid action requested".
                this.doUserActionNeeded(4098, "File already exists", null, inFileName, action);
                if (TSBInteger.equal(action, 4098))
                    throw new EElTarFatalError("File already exists");
                else
                    if (TSBInteger.not_equal(action, 4097))
                        throw new EElTarFatalError("Invalid action requested");

            }

            // The VFS wrapper is freed in the finally block after its Stream has been taken into
            // FOutputStream; the adapter's return code is checked only after that cleanup, so a
            // failed open still releases the wrapper before raiseVFSAdapterError runs.
            TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
            int rv = -1;
            try {
            rv = adapter.getFileStream(inFileName, 4, TSBFileShareMode.ssmExclusive, fileStream);
            this.FOutputStream = fileStream.Stream;
            } finally {
                Object[] refFileStream = new Object[] { fileStream };
                SBUtils.freeAndNil(refFileStream);
                fileStream = (TElVFSOutputFileStream) refFileStream[0];
            }

            if (rv != 0)
                SBCustomFSAdapter.raiseVFSAdapterError(rv, inFileName);

            // Setting ownership here, together with FSameArchive being false, makes a later
            // endCompression free this file stream.
            FOwnOutputStream = true;
            FCompressing = true;
            // Begin prepares the temp stream and, for an opened archive, copies its earlier
            // entries; update then writes all entries not yet written, while the output file
            // itself stays unwritten until endCompression.
            internalBeginCompression();
            internalUpdateCompression();
        }
    }

    /**
     * No explicit target, which compress(TElStream) turns into an in-place rewrite of the opened
     * archive.
     */
    public void compress()
    {
        this.compress((TElStream)null);
    }

    /**
     * Progress callback bound by name to the GZip and BZip2 writers. It forwards their progress
     * and total to FOnProgress with 0 for the last two values, setting the flag false before
     * invoking so the handler decides its final value; with no handler the flag is left untouched.
     */
    public final void doCompressProgress(DestructibleObject sender, long progress, long total, TSBBoolean canContinue)
    {
        if (FOnProgress.method.method != null)
        {
            TSBBoolean.assign(false).fpcDeepCopy(canContinue);
            FOnProgress.invoke(this, progress, total, 0L, 0L, canContinue);
        }
    }

    /**
     * Prepares a run: validates the level, creates FOutputTempStream, resets counters, sums the
     * sizes to process, sizes FBuffer to 10240 bytes, which is the chunk size
     * internalUpdateCompression(entry) reads, fixes FOutputStreamBeginOffset and, for an opened
     * archive, copies already written entries into the temp stream first.
     */
    public final void internalBeginCompression()
    {
        CompressionContext498 compressionContext = new CompressionContext498();
        compressionContext.self = this;
        long totalSize = 0;
        // compressed output requires a valid compression level (1..9)
        if (FCompressionMethod.fpcOrdinal() != 0)
        {
            // For example level 0 or 10 with GZip selected throws "Invalid compression level",
            // while the default 6 passes.
            if ((FCompressionLevel < 1) || (FCompressionLevel > 9))
                throw new EElTarError("Invalid compression level");

        }

        // Every header and data block of this run goes here first, so the output stream is not
        // written until internalFinishCompression copies the finished image.
        TElMemoryStream tarStream = new TElMemoryStream();
        FOutputTempStream = tarStream;
        // Make sure that we'd not count entries from the previous compression operation
        (compressionContext.self).FEntryCounter = 0;
        // Calculating the total size needed to be processed for compression
        totalSize = calculateTotalCompressionSize(compressionContext);
        (compressionContext.self).FOverallTotal = totalSize;
        (compressionContext.self).FOverallProcessed = 0;
        // Create buffer
        (compressionContext.self).FBuffer = (byte[]) ArrayHelper.setArrayLength((compressionContext.self).FBuffer, new byte[10240], false, true);
        // When rewriting the opened archive the whole file is rebuilt from offset 0, since
        // copyCompressedEntries places the kept entries into the temp stream; a separate stream
        // instead receives the archive where that stream currently stands.
        if (!(compressionContext.self).FSameArchive)
        {
            // writing to another stream: output starts at its current position
            long streamPos = (compressionContext.self).FOutputStream.getPosition();
            (compressionContext.self).FOutputStreamBeginOffset = streamPos;
        }
        else
        {
            // updating the current archive: output starts at the beginning
            (compressionContext.self).FOutputStreamBeginOffset = 0;
            (compressionContext.self).FOutputStream.seek(0, TSBSeekOrigin.soFromBeginning);
        }
        // A new archive has no earlier blocks in FWorkStream, so only an opened archive goes
        // through copyCompressedEntries, which also reorders FArchiveEntries so already written
        // entries come first.
        if (!((compressionContext.self).getNewArchive()))
        {
            // For an existing archive the already compressed entries are copied first
            copyCompressedEntries(compressionContext);
        }
    }

    /**
     * Ends a run by moving FOutputTempStream to FOutputStream: ordinal 0 of FCompressionMethod
     * copies the TAR image as is, ordinal 1 wraps it with GZip and any other ordinal with BZip2,
     * through a second memory stream. The output is then cut off at its position after the copy,
     * so bytes left from a longer earlier archive are dropped, and the temp stream is freed.
     */
    public final void internalFinishCompression()
    {
        CompressionContext500 compressionContext = new CompressionContext500();
        compressionContext.self = this;
        TElStream tarStream = null;
        if (FCompressionMethod.fpcOrdinal() != 0)
        {
            tarStream = new TElMemoryStream();
            TElStream ownTarStream = tarStream;
            try {
                // Ordinal 1 goes to compressGZip; every other nonzero ordinal goes to
                // compressBZip2.
                if ((compressionContext.self).FCompressionMethod.fpcOrdinal() != 1)
                {
                    TElStream[] refTarStream = new TElStream[] { tarStream };
                    compressBZip2(compressionContext, refTarStream);
                    tarStream = refTarStream[0];
                }
                else
                {
                    TElStream[] refTarStream = new TElStream[] { tarStream };
                    compressGZip(compressionContext, refTarStream);
                    tarStream = refTarStream[0];
                }
                // Copying compressed data to the output
                SBArcTar.copyStreamPart(tarStream, 0, (compressionContext.self).FOutputStream, (compressionContext.self).FOutputStreamBeginOffset, SBStreams.streamSize(tarStream));
            } finally {
                // The stream created here is freed through ownTarStream rather than tarStream,
                // because after a vetoed GZip or BZip2 step tarStream points at FOutputTempStream,
                // which is freed separately further down.
                Object[] refTarStream = new Object[] { ownTarStream };
                SBUtils.freeAndNil(refTarStream);
                tarStream = (TElStream) refTarStream[0];
            }
        }
        else
        {
            // Copying TAR data straight to the output
            tarStream = (compressionContext.self).FOutputTempStream;
            // Plain TAR output: the temp stream is copied byte for byte starting at
            // FOutputStreamBeginOffset.
            SBArcTar.copyStreamPart(tarStream, 0, (compressionContext.self).FOutputStream, (compressionContext.self).FOutputStreamBeginOffset, SBStreams.streamSize(tarStream));
        }
        // In the same-archive case the temp TAR image is also copied to FWorkStream from offset 0,
        // and FWorkStream is truncated at its current position afterwards.
        if ((compressionContext.self).FSameArchive)
        {
            // In-place modification on the current archive file
            // need to copy intermediate file contents to that file
            tarStream = (compressionContext.self).FOutputTempStream;
            SBArcTar.copyStreamPart(tarStream, 0, (compressionContext.self).FWorkStream, 0, SBStreams.streamSize(tarStream));
            (compressionContext.self).FWorkStream.setLength((compressionContext.self).FWorkStream.getPosition());
        }

        // Freed only after every copy above, since all of them read from it.
        Object[] refTempStream = new Object[] { (compressionContext.self).FOutputTempStream };
        SBUtils.freeAndNil(refTempStream);
        tarStream = (TElStream) refTempStream[0];
        (compressionContext.self).FOutputTempStream = tarStream;
        (compressionContext.self).FOutputStream.setLength((compressionContext.self).FOutputStream.getPosition());
    }

    /**
     * Writes into the temp stream every entry not yet marked FAlreadyCompressed. During a run it
     * first scans backwards for the last marked entry and starts just after it, which relies on
     * copyCompressedEntries having moved marked entries to the front of FArchiveEntries. Outside a
     * run it starts at 0, and the per-entry check below still skips marked entries.
     */
    public final void internalUpdateCompression()
    {
        CompressionContext499 compressionContext = new CompressionContext499();
        compressionContext.self = this;
        int startIndex = 0;
        // We need to process only those entries
        // that were added after the last compression operation (if any)
        // or after archive opening (if any)
        // It is assumed that Arcs entries list contains these
        // entries in the original order they appear on the stream
        // Locate last processed entry (if any)
        if (FCompressing)
        {
            // Example: with flags [true, true, false, false] the scan tests index 3 and then 2,
            // stops on index 1 and leaves startIndex at 2; with no marked entries it runs down to
            // 0.
            for (startIndex = (FArchiveEntries).getCount(); startIndex > 0; startIndex--)
                if (((TElTarArchiveDirectoryEntry)((TElTarArchiveDirectoryEntry)FArchiveEntries.getItem(startIndex - 1))).FAlreadyCompressed)
                break;

        }

        // Each remaining entry goes to internalCompressEntry, which itself skips entries whose
        // Process flag is off.
        for (int i = startIndex, stop = (FArchiveEntries).getCount() - 1; i <= stop; i++)
        {
            // Nothing to do if entry is already compressed
            if (((TElTarArchiveDirectoryEntry)((TElTarArchiveDirectoryEntry)FArchiveEntries.getItem(i))).FAlreadyCompressed)
                continue;

            // Processing new entry
            internalCompressEntry(compressionContext, (TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)FArchiveEntries.getItem(i));
        }
    }

    public final TElTarArchiveDirectoryEntry makeDir(String path)
    {
        return this.makeDir(this.getDirectory(), path);
    }

    /**
     * Sets the same defaults as the parameterless constructor.
     */
    public TElTarWriter(TSBBaseObject anOwner)
    {
        super();
        // init internal fields
                new TSBTarCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
                new TSBTarCompressionStartEvent().fpcDeepCopy(FOnCompressionStart);
                new TSBTarCompressionFinishedEvent().fpcDeepCopy(FOnCompressionFinished);
                new TSBTarCompressionTarToGZipStartEvent().fpcDeepCopy(FOnCompressionTarToGZipStart);
                new TSBTarCompressionTarToGZipFinishedEvent().fpcDeepCopy(FOnCompressionTarToGZipFinished);
                new TSBTarCompressionTarToBZip2StartEvent().fpcDeepCopy(FOnCompressionTarToBZip2Start);
                new TSBTarCompressionTarToBZip2FinishedEvent().fpcDeepCopy(FOnCompressionTarToBZip2Finished);
                FEntryCounter = 0;
                FReplaceMode = TSBArcReplaceMode.armNever;
                FTarUID = 0;
                FTarGID = 0;
                FCompressionLevel = 6;
                FUsePax = true;
                FUseUStar = true;
                FForceUStar = false;
    }

    /**
     * Leaves the name empty, so the full overload names the entry "entry" followed by the parent's
     * entry count.
     */
    public final TElTarArchiveDirectoryEntry add(TElStream ainStream, int mode, TElUStarTarHeader header)
    {
        return this.add(this.getDirectory(), ainStream, "", mode, header);
    }

    public final void addDirContents(String path, String mask, int mode, TElUStarTarHeader header)
    {
        this.addDirContents(this.getDirectory(), path, mask, mode, header);
    }

    /**
     * Starts an incremental run into a caller-owned stream or, with null, into the opened
     * archive's own input stream. Null throws when nothing is open and for a new archive, which
     * has no input to rewrite. As with the file overload, already registered entries are written
     * to the temp stream at once.
     */
    public final void beginCompression(TElStream inStream)
    {
        if (FCompressing)
            throw new EElTarError("Invalid method sequence");

        // FOwnOutputStream is cleared here, so endCompression leaves a caller's stream alone.
        if (inStream != null)
        {
            FSameArchive = false;
            FOutputStream = inStream;
            FOwnOutputStream = false;
        }
        else 
            if (!FOpened)
                throw new EElTarFatalError("Archive is not opened");
            else
            {
                if (getNewArchive())
                    throw new EElTarFatalError("For the new archive must be specified file or stream");

                FSameArchive = true;
                FOutputStream = FInputStream;
            }


        FCompressing = true;
        internalBeginCompression();
        internalUpdateCompression();
    }

    /**
     * One-shot compression into a new file. The FCompressing check comes before any file is looked
     * at, so a call during a run fails early. An empty name falls back to the stream overload with
     * null, that is an in-place rewrite; unlike beginCompression the name is not trimmed first.
     * The finally block clears FCompressing and frees the output stream even when internalCompress
     * throws.
     */
    public void compress(String inFileName)
    {
        TSBInteger action = new TSBInteger();
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();

        TSBInteger.assign(0).fpcDeepCopy(action);
        TElCustomFileSystemAdapter adapter =  currentFSAdapter();
        if (FCompressing)
            throw new EElTarError("Invalid method sequence");

        if ((inFileName == null) || (inFileName.length() == 0))
            compress((TElStream)null);
        else 
        {
            // Opening output file
            FSameArchive = false;
            if (adapter.fileExists(inFileName))
            {
                // Same confirmation rule as in beginCompression: only 4097 lets creation continue.
                this.doUserActionNeeded(4098, "File already exists", null, inFileName, action);
                if (TSBInteger.equal(action, 4098))
                    throw new EElTarFatalError("File already exists");
                else
                    if (TSBInteger.not_equal(action, 4097))
                        throw new EElTarFatalError("Invalid action requested");

            }

            TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
            int rv = -1;
            try {
            rv = adapter.getFileStream(inFileName, 4, TSBFileShareMode.ssmExclusive, fileStream);
            this.FOutputStream = fileStream.Stream;
            } finally {
                Object[] refFileStream = new Object[] { fileStream };
                SBUtils.freeAndNil(refFileStream);
                fileStream = (TElVFSOutputFileStream) refFileStream[0];
            }

            if (rv != 0)
                SBCustomFSAdapter.raiseVFSAdapterError(rv, inFileName);

            FOwnOutputStream = true;
            FCompressing = true;
            try {
            internalCompress();
            } finally {
                // Because clearing and releasing happen in finally, a cancelled or failed run
                // leaves FCompressing false, so another compression may be started.
                FCompressing = false;
                Object[] refOutputStream = new Object[] { FOutputStream };
                SBUtils.freeAndNil(refOutputStream);
                FOutputStream = (TElStream) refOutputStream[0];
            }
        }
    }

    /**
     * Per-entry setup before its data is written. The source stream's remaining length, its size
     * minus its current position, becomes the entry's file size, and FOverallTotal is corrected by
     * the difference: a total of 5000 with the entry recorded at 1000 and 1200 bytes left in its
     * stream gives 5200. internalCompressEntry calls this before saving the header, so the header
     * carries the corrected size.
     */
    public final void internalBeginCompression(TElTarArchiveDirectoryEntry currentEntry)
    {
        CompressionContext501 compressionContext = new CompressionContext501();
        compressionContext.self = this;
        // Event to obtain input stream
        TElStream[] refFCompressionStream = new TElStream[] { FCompressionStream };
        doCompressionStreamNeeded(compressionContext, currentEntry, refFCompressionStream);
        FCompressionStream = refFCompressionStream[0];
        // Raised when the entry has no stored stream and either no FOnCompressionStreamNeeded
        // handler is set or the handler returns null.
        if (FCompressionStream == null)
            throw new EElTarError("No input for compression");

        long startPos = FCompressionStream.getPosition();
        long fileSize = SBStreams.streamSize(FCompressionStream) - startPos;
        // Updating overall processed size
        FOverallTotal = (FOverallTotal - currentEntry.getFileSize()) + fileSize;
        // Updating entry info
        currentEntry.setFileSize(fileSize);
        // Stays 0 until internalFinishCompression(entry) sets it from the unit's written byte
        // count.
        currentEntry.setCompressedSize(0);
        // Reinitializing processing units
        createCompressionProcessingUnits(compressionContext, currentEntry);
        // FProcessed counts the bytes of this entry fed so far; the loop in internalCompressEntry
        // runs until it reaches the file size set above.
        FProcessed = 0;
    }

    /**
     * Closes out the entry: every processing unit is finalized, the last unit's written byte count
     * becomes the compressed size, the units are cleared and the source stream is freed only when
     * this writer owns it. It is called from a finally block, so it also runs after a cancellation
     * or any exception while feeding data.
     */
    public void internalFinishCompression(TElTarArchiveDirectoryEntry currentEntry)
    {
        // Finalizing processing units
        for (int i = 0, stop = (FProcessingUnits).getCount() - 1; i <= stop; i++)
            ((TElTarProcessingUnit)(TElTarProcessingUnit)FProcessingUnits.getItem(i)).finalizeProcessing();

        // Updating currentEntry
        currentEntry.setCompressedSize(((TElTarProcessingUnit)(TElTarProcessingUnit)FProcessingUnits.getItem((FProcessingUnits).getCount() - 1)).getWrittenData());
        // Cleaning up processing units
        clearProcessingUnits();
        if ((FOwnCompressionStream) && (FCompressionStream != null))
        {
            Object[] refCompressionStream = new Object[] { FCompressionStream };
            SBUtils.freeAndNil(refCompressionStream);
            FCompressionStream = (TElStream) refCompressionStream[0];
        }

    }

    /**
     * Feeds one chunk of at most 10240 bytes; a 25000-byte entry is read as 10240, 10240 and 4520
     * bytes over three calls. The unsigned comparison keeps the remainder in 64 bits, and the cast
     * to int happens only when that remainder is below 10240.
     */
    public final void internalUpdateCompression(TElTarArchiveDirectoryEntry currentEntry)
    {
        TSBBoolean canContinue = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(canContinue);
        int actualBufSize = 10240;
        // Adjusting buffer size (sizes compared as unsigned values)
        if (Long.compareUnsigned(actualBufSize, currentEntry.getFileSize() - FProcessed) > 0)
            actualBufSize = (int)(currentEntry.getFileSize() - FProcessed);

        // Reading data
        int[] refBytesRead = new int[] { FCompressionStream.read(FBuffer, 0, actualBufSize) };
        // Data compression
        TElTarProcessingUnit entryProcessingUnit = (TElTarProcessingUnit)(TElTarProcessingUnit)FProcessingUnits.getItem(0);
        // The single unit created by createCompressionProcessingUnits writes the block into
        // FOutputTempStream; the byte count travels in a one-element array and is read back from
        // it for FProcessed.
        entryProcessingUnit.processBlock(FBuffer, 0, refBytesRead);
        FProcessed += refBytesRead[0];
        // Event for progress
        doProgress(FProcessed, currentEntry.getFileSize(), canContinue);
        // The flag filled by doProgress decides whether to stop: when it comes back set,
        // EElTarOperationCancelledError is thrown, and the caller's finally block still finalizes
        // the entry.
        if (TSBBoolean.assign(canContinue))
            throw new EElTarOperationCancelledError("Synchronous operation has been cancelled");

    }

    /**
     * Registers a directory entry by name, null meaning the root. The trimmed path gets a trailing
     * backslash before parent.addEntry receives it, so "docs" is passed as "docs\"; nothing on
     * disk is read.
     */
    public final TElTarArchiveDirectoryEntry makeDir(TElTarArchiveDirectoryEntry parent, String path)
    {
        if (parent == null)
            parent = this.getDirectory();

        String[] pathComponents = new String[1];
        ArrayHelper.initStrings(pathComponents, 0);
        pathComponents[0] = "";
        // Putting delimiter at the end
        ArrayHelper.concatStrings(SBStrUtils.zipPathTrim(path), "\\", pathComponents);
        return parent.addEntry(pathComponents[0]);
    }

    public final TElTarArchiveDirectoryEntry add(TElStream ainStream, String path, int mode, TElUStarTarHeader header)
    {
        return this.add(this.getDirectory(), ainStream, path, mode, header);
    }

    /**
     * Supplies the default mask "*.*".
     */
    public final void addDirContents(TElTarArchiveDirectoryEntry parent, String path, int mode, TElUStarTarHeader header)
    {
        this.addDirContents(parent, path, "*.*", mode, header);
    }

    /**
     * One-shot compression into a stream. Passing the archive's own input stream is treated like
     * null, as an in-place rewrite, rather than as a separate output. In finally FOutputStream is
     * only cleared, not freed, since it belongs to the caller or to the reader.
     */
    public void compress(TElStream inStream)
    {
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();

        if (FCompressing)
            throw new EElTarError("Invalid method sequence");

        if ((inStream != null) && (inStream != FInputStream))
        {
            FSameArchive = false;
            FOutputStream = inStream;
            FOwnOutputStream = false;
        }
        else 
            if (!FOpened)
                throw new EElTarFatalError("Archive is not opened");
            else
            {
                if (getNewArchive())
                    throw new EElTarFatalError("For the new archive must be specified file or stream");

                FSameArchive = true;
                FOutputStream = FInputStream;
            }


        FCompressing = true;
        try {
        internalCompress();
        } finally {
            FCompressing = false;
            FOutputStream = null;
        }
    }

    /**
     * Adds a file, a directory tree or a masked set of files from the file system adapter under
     * parent. A mask path is split into FFileMask and FDirectoryMask, kept in fields so the
     * recursive calls for subentries filter by them too, and its contents go straight into parent
     * instead of a new directory entry. File contents are read into memory now; the result is the
     * added entry, the kept existing one, or null when masks exclude the path.
     */
    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry parent, String path, int mode, TElUStarTarHeader header)
    {
        String folderPath = "";
        String relativePath = "";
        String name = "";
        TElTarArchiveDirectoryEntry result = null;
        TElTarArchiveDirectoryEntry dirEntry = parent;
        boolean addingWhole = false, entriesAdded = false;
        TElVFSEntryInformation fileInfo = null;
        TElVFSEntryInformationList fsEntries = null;
        boolean bChanged = false;
        TSBInteger action = new TSBInteger();
        TElCustomFileSystemAdapter adapter =  currentFSAdapter();
        // Checking parent
        if (!parent.getIsDirectory())
            throw new EElTarFatalError("Parent is not a directory");

        // Checking whether entry being added is a mask
        addingWhole = false;
        if (!SBStrUtils.isFileMask(path))
        {
            folderPath = SBStrUtils.zipPathTrim(path);
        }
        else 
        {
            // If so then splitting path and mask, or using the current directory if no path
            addingWhole = true;
            FFileMask = SBStrUtils.sbExtractFileName(path);
            FDirectoryMask = SBStrUtils.sbExtractFilePath(path);
            folderPath = SBStrUtils.extractPathFromMask(path);
            // A mask with no folder part leaves folderPath empty, so the current directory "." is
            // scanned.
            if ((folderPath == null) || (folderPath.length() == 0))
                folderPath = ".";

        }

        try {
            // Checking whether path points to a directory or to a file
            if (!adapter.directoryExists(folderPath))
            {
                // Adding a single file
                if (!adapter.fileExists(folderPath))
                    throw new EElTarError("Invalid path");

                // Do not add the file if it does not match the masks
                if ((FFileMask != null) && (FFileMask.length() > 0) && !adapter.nameMatchesMask(folderPath, FFileMask))
                    return null;

                // The directory mask is tested against the folder part of the file's path, while
                // the file mask is tested against the path itself.
                if ((FDirectoryMask != null) && (FDirectoryMask.length() > 0) && !adapter.nameMatchesMask(SBStrUtils.sbExtractFilePath(folderPath), FDirectoryMask))
                    return null;

                name = SBStrUtils.pathLastComponent(folderPath);
                // The lookup is by last path component within parent only; the same name elsewhere
                // in the tree is not considered.
                result = parent.entryWithName(name);
                if (result != null)
                {
                    // For an existing name, ordinal 0 falls through to removal and re-adding,
                    // ordinal 1 returns the existing entry unchanged, ordinal 2 compares dates,
                    // and any other value asks the caller with 4097 preset. From the answer, 4098
                    // throws, 4097 keeps the existing entry, 4099 goes on to replace it, and any
                    // other value throws.
                    if (FReplaceMode.fpcOrdinal() != 0)
                        if (FReplaceMode.fpcOrdinal() != 1)
                        {
                            if (FReplaceMode.fpcOrdinal() != 2)
                            {
                                // Asking the user what to do
                                TSBInteger.assign(4097).fpcDeepCopy(action);
                                this.doUserActionNeeded(4101, "File is already in archive", result, folderPath, action);
                                if (TSBInteger.equal(action, 4098))
                                    throw new EElTarFatalError("File is already in archive");
                                else if (TSBInteger.equal(action, 4097))
                                    return result;
                                else if (!TSBInteger.equal(action, 4099))
                                    throw new EElTarFatalError("Invalid action requested");
                            }
                            else 
                            {
                                // Checking dates
                                fileInfo = new TElVFSEntryInformation();
                                try {
                                // Getting information on a file we want to replace
                                if (adapter.getEntryInformation(folderPath, fileInfo) != 0)
                                    throw new EElTarError("Invalid path");

                                // Replacement happens only when the stored modify time is strictly
                                // earlier than the file's; equal times keep the existing entry.
                                bChanged = result.getAttributes().getModifyTime().compareTo(fileInfo.getDateModified()) < 0;
                                } finally {
                                    Object[] refFileInfo = new Object[] { fileInfo };
                                    SBUtils.freeAndNil(refFileInfo);
                                    fileInfo = (TElVFSEntryInformation) refFileInfo[0];
                                }

                                // The entry is replaced only when the file is newer
                                if (!bChanged)
                                    return result;

                            }
                        }
                        else
                            // Keeping the existing entry
                            return result;

                    // Removing existing entry thus replacing it with a new one
                    parent.removeEntry(result);
                }

                // Filling in archive information
                fileInfo = new TElVFSEntryInformation();
                try {
                // Getting file information
                if (adapter.getEntryInformation(folderPath, fileInfo) != 0)
                    throw new EElTarError("Invalid path");

                result = parent.addNewEntry(name);
                (result).setIsDirectory(false);
                if (FTarUID != 0)
                    result.getAttributes().setUID(FTarUID);

                if (FTarGID != 0)
                    result.getAttributes().setGID(FTarGID);

                (result.getAttributes()).setMode(mode);
                result.getAttributes().setModifyTime(fileInfo.getDateModified());
                (result).setFileSize(fileInfo.getSize());
                // Copying data from UStarTarHeader if present
                if (header != null)
                {
                    (result.getAttributes()).setHasUStar(true);
                    // Each UStar field is taken as bytes, trailing zero bytes are removed, the
                    // rest turned into a string and trimmed, so zero-padded header fields become
                    // plain strings.
                    result.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
                    result.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
                    result.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
                    result.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
                    result.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
                }

                } finally {
                    Object[] refFileInfo = new Object[] { fileInfo };
                    SBUtils.freeAndNil(refFileInfo);
                    fileInfo = (TElVFSEntryInformation) refFileInfo[0];
                }

                TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
                int rv = -1;
                try {
                // The file's bytes are copied into a new memory stream that compression reads
                // later, and the adapter stream is released in the finally block, so no file
                // stream stays open for this entry.
                rv = adapter.getFileStream(folderPath, 1, TSBFileShareMode.ssmDenyWrite, fileStream);
                if (rv == 0)
                {
                    // Adding stream for compression
                    result.setInputStream(new TElMemoryStream());
                    SBStreams.copyStream(fileStream.Stream, result.getInputStream(), 0, fileStream.Stream.getLength(), true);
                    (result.getInputStream()).setPosition(0);
                }
                } finally {
                    Object[] refFileStream = new Object[] { fileStream };
                    SBUtils.freeAndNil(refFileStream);
                    fileStream = (TElVFSOutputFileStream) refFileStream[0];
                }

                // If the file could not be opened, the entry created above is removed again before
                // the adapter error is raised, so a failed add leaves parent as it was apart from
                // an entry already removed for replacement.
                if (rv != 0)
                {
                    parent.removeEntry(result);
                    SBCustomFSAdapter.raiseVFSAdapterError(rv, folderPath);
                }

                return result;
            }
            else 
            {
                // Path points to an existing directory
                if (!addingWhole)
                {
                    // Adding a real directory: creating entry for it in the archive
                    if ((FDirectoryMask != null) && (FDirectoryMask.length() > 0) && !adapter.nameMatchesMask(folderPath, FDirectoryMask))
                        // Do not add entry if directory name does not match the mask
                        return null;

                    // The same replace rules as for files, applied to the directory's own name.
                    name = SBStrUtils.pathLastComponent(folderPath);
                    result = parent.entryWithName(name);
                    if (result != null)
                    {
                        if (FReplaceMode.fpcOrdinal() != 0)
                            if (FReplaceMode.fpcOrdinal() != 1)
                            {
                                if (FReplaceMode.fpcOrdinal() != 2)
                                {
                                    // Asking the user what to do
                                    TSBInteger.assign(4097).fpcDeepCopy(action);
                                    this.doUserActionNeeded(4101, "File is already in archive", result, folderPath, action);
                                    if (TSBInteger.equal(action, 4098))
                                        throw new EElTarFatalError("File is already in archive");
                                    else if (TSBInteger.equal(action, 4097))
                                        return result;
                                    else if (!TSBInteger.equal(action, 4099))
                                        throw new EElTarFatalError("Invalid action requested");
                                }
                                else 
                                {
                                    // Checking dates
                                    fileInfo = new TElVFSEntryInformation();
                                    try {
                                    // Getting information on a directory we want to replace
                                    if (adapter.getEntryInformation(folderPath, fileInfo) != 0)
                                        throw new EElTarError("Invalid path");

                                    bChanged = result.getAttributes().getModifyTime().compareTo(fileInfo.getDateModified()) < 0;
                                    } finally {
                                        Object[] refFileInfo = new Object[] { fileInfo };
                                        SBUtils.freeAndNil(refFileInfo);
                                        fileInfo = (TElVFSEntryInformation) refFileInfo[0];
                                    }

                                    // The entry is replaced only when the directory is newer
                                    if (!bChanged)
                                        return result;

                                }
                            }
                            else
                                // Keeping the existing entry
                                return result;

                        // Removing existing directory entry thus replacing it with a new one
                        parent.removeEntry(result);
                    }

                    // Adding a new directory
                    fileInfo = new TElVFSEntryInformation();
                    try {
                    // Getting file information
                    if (adapter.getEntryInformation(folderPath, fileInfo) != 0)
                        throw new EElTarError("Invalid path");

                    // The new directory entry becomes dirEntry, the parent for the recursive calls
                    // below; when a mask was given this block is skipped and dirEntry stays equal
                    // to parent.
                    dirEntry = parent.addNewEntry(name);
                    (dirEntry).setIsDirectory(true);
                    if (FTarUID != 0)
                        dirEntry.getAttributes().setUID(FTarUID);

                    if (FTarGID != 0)
                        dirEntry.getAttributes().setGID(FTarGID);

                    (dirEntry.getAttributes()).setMode(mode);
                    dirEntry.getAttributes().setModifyTime(fileInfo.getDateModified());
                    // Copying data from UStarTarHeader if present
                    if (header != null)
                    {
                        dirEntry.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
                        dirEntry.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
                        dirEntry.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
                        dirEntry.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
                        dirEntry.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
                    }

                    } finally {
                        Object[] refFileInfo = new Object[] { fileInfo };
                        SBUtils.freeAndNil(refFileInfo);
                        fileInfo = (TElVFSEntryInformation) refFileInfo[0];
                    }

                }

                // Adding directory contents (into the parent itself when adding a mask)
                fsEntries = new TElVFSEntryInformationList();
                // Lists with "*" and filters afterwards, so subdirectories are listed even when
                // the file mask would not match their names; the false argument is passed to the
                // adapter as given.
                if (adapter.enumDirectoryEntries(folderPath, "*", false, fsEntries) != 0)
                    throw new EElTarError("Invalid path");

                try {
                // The file mask is applied here only to listed items whose file type ordinal is 1;
                // other items go on to the recursive add, where a directory is tested against the
                // directory mask.
                for (int i = 0, stop = (fsEntries).getCount() - 1; i <= stop; i++)
                {
                    // Looping through all entries within directory
                    if ((FFileMask != null) && (FFileMask.length() > 0) && ((fsEntries.getItem(i)).getFileType().fpcOrdinal() == 1) && !(adapter.nameMatchesMask((fsEntries.getItem(i)).getName(), FFileMask)))
                        continue;

                    // A recursive call returns null when masks exclude its item; any non-null
                    // result records that something was added under dirEntry.
                    relativePath = SBStrUtils.pathConcatenate(folderPath, (fsEntries.getItem(i)).getName());
                    // Recursively calling entry addition procedure
                    if (add(dirEntry, relativePath, mode, header) != null)
                        entriesAdded = true;

                }

                } finally {
                    Object[] refFsEntries = new Object[] { fsEntries };
                    SBUtils.freeAndNil(refFsEntries);
                    fsEntries = (TElVFSEntryInformationList) refFsEntries[0];
                }

                // With a file mask the directory entry is kept only if something was added to it
                if ((FFileMask != null) && (FFileMask.length() > 0) && !entriesAdded)
                {
                    parent.removeEntry(dirEntry);
                    return null;
                }

                return dirEntry;
            }
        } finally {
            // Only the call whose own path is a mask clears the masks; recursive calls receive
            // concrete paths, so the masks stay in place until the outermost call returns or
            // throws.
            if (SBStrUtils.isFileMask(path))
            {
                FFileMask = "";
                FDirectoryMask = "";
            }
        }
    }

    /**
     * Adds each item that enumDirectoryEntries lists in path for mask, each through add, so
     * subdirectories arrive with their contents and the replace rules apply per item. Null parent
     * means the root, and a path that is not an existing directory throws "Invalid path". Results
     * of add are ignored, so excluded or kept items are not reported.
     */
    public final void addDirContents(TElTarArchiveDirectoryEntry parent, String path, String mask, int mode, TElUStarTarHeader header)
    {
        String folderPath = "";
        TElVFSEntryInformationList fsEntries = null;
        TElCustomFileSystemAdapter adapter =  currentFSAdapter();
        folderPath = SBStrUtils.zipPathTrim(path);
        if (adapter.directoryExists(folderPath))
        {
            if (parent == null)
                parent = this.getDirectory();

            fsEntries = new TElVFSEntryInformationList();
            if (adapter.enumDirectoryEntries(folderPath, mask, false, fsEntries) != 0)
                throw new EElTarError("Invalid path");

            try {
            for (int i = 0, stop = (fsEntries).getCount() - 1; i <= stop; i++)
            {
                // The listed item's full name is joined to folderPath to form the path given to
                // add.
                add(parent, SBStrUtils.pathConcatenate(folderPath, (fsEntries.getItem(i)).getFullName()), mode, header);
            }

            } finally {
                Object[] refFsEntries = new Object[] { fsEntries };
                SBUtils.freeAndNil(refFsEntries);
                fsEntries = (TElVFSEntryInformationList) refFsEntries[0];
            }

        }
        else 
            throw new EElTarError("Invalid path");
    }

    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry parent, TElStream ainStream, int mode, TElUStarTarHeader header)
    {
        return this.add(parent, ainStream, "", mode, header);
    }

    /**
     * Adds an entry whose data comes from ainStream. The entry is created under the placeholder
     * name "entry" and then renamed to afileName or to "entry" followed by parent's entry count
     * read after creation. The modify time is now, local or UTC per
     * SBArcBase.getUseUTCTimeInNewEntries, and the file size is the stream's full length.
     */
    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry parent, TElStream ainStream, String afileName, int mode, TElUStarTarHeader header)
    {
        TElTarArchiveDirectoryEntry result = null;
        // Filling in archive information
        result = parent.addNewEntry("entry");
        if (!SBStrUtils.stringIsEmpty(afileName))
            result.setFileName(afileName);
        else 
        {
            // Default name: "entry" followed by the number of entries
            String[] entryName = new String[1];
            ArrayHelper.initStrings(entryName, 0);
            entryName[0] = "";
            ArrayHelper.concatStrings("entry", SBStrUtils.intToStr((parent).getEntriesCount()), entryName);
            result.setFileName(entryName[0]);
        }

        (result).setIsDirectory(false);
        if (FTarUID != 0)
            result.getAttributes().setUID(FTarUID);

        if (FTarGID != 0)
            result.getAttributes().setGID(FTarGID);

        (result.getAttributes()).setMode(mode);
        if (!SBArcBase.getUseUTCTimeInNewEntries())
            result.getAttributes().setModifyTime(SBDateUtils.dateTimeNow());
        else
            result.getAttributes().setModifyTime(SBDateUtils.dateTimeUtcNow());

        (result).setFileSize(ainStream.getLength());
        // Copying data from UStarTarHeader if present
        if (header != null)
        {
            (result.getAttributes()).setHasUStar(true);
            result.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
            result.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
            result.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
            result.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
            result.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
        }

        // Adding stream for compression
        result.setInputStream(new TElMemoryStream());
        // Copies the stream from offset 0 for its full length, whatever its current position, then
        // rewinds the copy so doCompressionStreamNeeded can hand it over later.
        SBStreams.copyStream(ainStream, result.getInputStream(), 0, ainStream.getLength(), true);
        (result.getInputStream()).setPosition(0);
        return result;
    }

    /**
     * Same as the stream overload, but the data is the slice of aData starting at dataOffset with
     * dataSize bytes. When the slice comes back null, the size is 0 and nothing is written into
     * the entry's stream.
     */
    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry parent, byte[] aData, int dataOffset, int dataSize, String afileName, int mode, TElUStarTarHeader header)
    {
        TElTarArchiveDirectoryEntry result = null;
        byte[] data = SBBufferUtils.cloneArray(aData, dataOffset, dataSize);
        // Filling in archive information
        result = parent.addNewEntry("entry");
        if (!SBStrUtils.stringIsEmpty(afileName))
            result.setFileName(afileName);
        else 
        {
            // Default name: "entry" followed by the number of entries
            String[] entryName = new String[1];
            ArrayHelper.initStrings(entryName, 0);
            entryName[0] = "";
            ArrayHelper.concatStrings("entry", SBStrUtils.intToStr((parent).getEntriesCount()), entryName);
            result.setFileName(entryName[0]);
        }

        (result).setIsDirectory(false);
        if (FTarUID != 0)
            result.getAttributes().setUID(FTarUID);

        if (FTarGID != 0)
            result.getAttributes().setGID(FTarGID);

        (result.getAttributes()).setMode(mode);
        if (!SBArcBase.getUseUTCTimeInNewEntries())
            result.getAttributes().setModifyTime(SBDateUtils.dateTimeNow());
        else
            result.getAttributes().setModifyTime(SBDateUtils.dateTimeUtcNow());

        (result).setFileSize((data != null) ? data.length : 0);
        // Copying data from UStarTarHeader if present
        if (header != null)
        {
            (result.getAttributes()).setHasUStar(true);
            result.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
            result.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
            result.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
            result.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
            result.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
        }

        // Adding stream for compression
        result.setInputStream(new TElMemoryStream());
        (result.getInputStream()).setPosition(0);
        (result.getInputStream()).write(data, 0, (data != null) ? data.length : 0);
        (result.getInputStream()).setPosition(0);
        return result;
    }

    public final TElTarArchiveDirectoryEntry add(byte[] aData, int dataOffset, int dataSize, String afileName, int mode, TElUStarTarHeader header)
    {
        return this.add(this.getDirectory(), aData, dataOffset, dataSize, afileName, mode, header);
    }

    /**
     * Sums getFileSize over every non-directory entry, already written ones included, since
     * copyCompressedEntries also adds their sizes to the processed count. Example: files of 100
     * and 2000 bytes plus one directory give 2100.
     */
    public static final long calculateTotalCompressionSize(CompressionContext498 compressionContext)
    {
        long result = 0;
        for (int i = 0, stop = (compressionContext.self).FArchiveEntries.getCount() - 1; i <= stop; i++)
            if (!((TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)(compressionContext.self).FArchiveEntries.getItem(i)).getIsDirectory())
                result += ((TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)(compressionContext.self).FArchiveEntries.getItem(i)).getFileSize();


        return result;
    }

    /**
     * Reorders FArchiveEntries so already written entries come first, sorted by
     * TElTarArchiveDirectoryEntryComparer, followed by new entries in their original order. Each
     * written entry whose Process flag is on is then copied, header plus padded data, from
     * FWorkStream to the end of FOutputTempStream, and its LocalHeaderOffset moves to the new
     * position. Nothing is re-encoded; an entry vetoed by the start event is not copied into the
     * new image.
     */
    public static final void copyCompressedEntries(CompressionContext498 compressionContext)
    {
        TSBBoolean canContinue = new TSBBoolean();
        TSBBoolean wasAborted = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(canContinue);
        TSBBoolean.assign(false).fpcDeepCopy(wasAborted);
        ArrayList uncompressedEntries = new ArrayList();
        ArrayList compressedEntries = new ArrayList();
        try {
            // Analyzing directory entries
            // and building two separate lists
            for (int i = 0, stop = (compressionContext.self).FArchiveEntries.getCount() - 1; i <= stop; i++)
            {
                if (!((TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)(compressionContext.self).FArchiveEntries.getItem(i)).FAlreadyCompressed)
                    uncompressedEntries.add_2((compressionContext.self).FArchiveEntries.getItem(i));
                else
                    compressedEntries.add_2((compressionContext.self).FArchiveEntries.getItem(i));
            }

            // Sort the already compressed part
            TElTarArchiveDirectoryEntryComparer cmp = new TElTarArchiveDirectoryEntryComparer();
            try {
            Collections.sort(compressedEntries, cmp);
            } finally {
                Object[] refCmp = new Object[] { cmp };
                SBUtils.freeAndNil(refCmp);
                cmp = (TElTarArchiveDirectoryEntryComparer) refCmp[0];
            }

            // Rebuilding archive entries list: compressed entries first
            (compressionContext.self).FArchiveEntries.clear();
            // Written entries go first: internalUpdateCompression's backward scan depends on this
            // order to find where new entries start.
            for (int i = 0, stop = (compressedEntries).getCount() - 1; i <= stop; i++)
                (compressionContext.self).FArchiveEntries.add_2(compressedEntries.getItem(i));

            for (int i = 0, stop = (uncompressedEntries).getCount() - 1; i <= stop; i++)
                (compressionContext.self).FArchiveEntries.add_2(uncompressedEntries.getItem(i));

        } finally {
            Object[] refUncompressed = new Object[] { uncompressedEntries };
            SBUtils.freeAndNil(refUncompressed);
            uncompressedEntries = (ArrayList) refUncompressed[0];
            Object[] refCompressed = new Object[] { compressedEntries };
            SBUtils.freeAndNil(refCompressed);
            compressedEntries = (ArrayList) refCompressed[0];
        }

        for (int i = 0, stop = (compressionContext.self).FArchiveEntries.getCount() - 1; i <= stop; i++)
        {
            if (!((TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)(compressionContext.self).FArchiveEntries.getItem(i)).FAlreadyCompressed)
                continue;

            TElTarArchiveDirectoryEntry sourceEntry = (TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)(compressionContext.self).FArchiveEntries.getItem(i);
            if (!(sourceEntry).getProcess())
                continue;

            // Event to all callers
            (compressionContext.self).doCompressionStart(sourceEntry, canContinue);
            // A vetoed entry is switched off and its size still counts as processed, so overall
            // progress can still reach the total.
            if (TSBBoolean.not(canContinue))
            {
                (sourceEntry).setProcess(false);
                // Calculating size of skipped contents
                {
                    long fileSize = sourceEntry.getFileSize();
                    (compressionContext.self).FOverallProcessed = (compressionContext.self).FOverallProcessed + fileSize;
                }
                continue;
            }

            // We actually do not compress anything here
            // we just have to copy with shift necessary parts
            long srcBlockOffset = sourceEntry.getLocalHeaderOffset();
            // Each copied block is placed at the temp stream's current end, so blocks follow the
            // order set by the reordering above.
            long destBlockOffset = (compressionContext.self).FOutputTempStream.getPosition();
            // First shifting the header
            (compressionContext.self).FWorkStream.seek(srcBlockOffset, TSBSeekOrigin.soFromBeginning);
            // Calculating total block size
            // we round the length of file up to 512 bytes blocks
            // because TAR format always uses such padding
            long blockSize = (((sourceEntry.getFileSize() + 511) >>> 9) << 9) + sourceEntry.getLocalHeaderSize();
            // Example: a 1000-byte file with a 512-byte header gives (1000 + 511) >>> 9 = 1 block,
            // 1 << 9 = 512... corrected: 1511 >>> 9 = 2 blocks, 2 << 9 = 1024 data bytes, plus 512
            // for the header, so 1536 bytes are copied.
            SBArcTar.copyStreamPart((compressionContext.self).FWorkStream, srcBlockOffset, (compressionContext.self).FOutputTempStream, destBlockOffset, blockSize);
            // Only files report progress, each at once as complete with size equal to total.
            if (!sourceEntry.getIsDirectory())
            {
                {
                    long fileSize = sourceEntry.getFileSize();
                    (compressionContext.self).doProgress(fileSize, fileSize, wasAborted);
                }
                if (TSBBoolean.assign(wasAborted))
                    throw new EElTarOperationCancelledError("Synchronous operation has been cancelled");

                // If everything went fine then we update file progress
                long fileSize = sourceEntry.getFileSize();
                (compressionContext.self).FOverallProcessed = (compressionContext.self).FOverallProcessed + fileSize;
            }

            // The offset now refers to the new image, so a later rewrite of the same archive finds
            // this block where it was just placed.
            sourceEntry.setLocalHeaderOffset(destBlockOffset);
            (compressionContext.self).doCompressionFinished(sourceEntry);
        }

    }

    /**
     * Replaces any previous units with one TElTarProcessingUnit bound to currentEntry and writing
     * into FOutputTempStream; a null slot is added first and then filled through setItem.
     * internalUpdateCompression(entry) uses item 0 and internalFinishCompression(entry) reads the
     * count from the last item, which with one unit is the same one.
     */
    public static final void createCompressionProcessingUnits(CompressionContext501 compressionContext, TElTarArchiveDirectoryEntry currentEntry)
    {
        (compressionContext.self).clearProcessingUnits();
        (compressionContext.self).FProcessingUnits.add((byte[])null);
        // For TAR format we have only one compression unit
        //  it outputs directly to the output stream
        (compressionContext.self).FProcessingUnits.setItem(0, new TElTarProcessingUnit());
        (((TElTarProcessingUnit)(TElTarProcessingUnit)(compressionContext.self).FProcessingUnits.getItem(0))).setOutputStream((compressionContext.self).FOutputTempStream);
        ((TElTarProcessingUnit)(TElTarProcessingUnit)(compressionContext.self).FProcessingUnits.getItem(0)).setProcessingEntry(currentEntry);
        // Initializing the unit
        for (int i = 0, stop = (compressionContext.self).FProcessingUnits.getCount() - 1; i <= stop; i++)
            ((TElTarProcessingUnit)(TElTarProcessingUnit)(compressionContext.self).FProcessingUnits.getItem(i)).initializeProcessing();

    }

    /**
     * Chooses the entry's data: a stream stored on the entry comes first and is rewound to 0,
     * otherwise FOnCompressionStreamNeeded is asked for one. With neither, the result stays null
     * and internalBeginCompression(entry) throws. Both supplying branches clear
     * FOwnCompressionStream before handing the stream over.
     */
    public static final void doCompressionStreamNeeded(CompressionContext501 compressionContext, TElTarArchiveDirectoryEntry currentEntry, TElStream[] inputStream)
    {
        (compressionContext.self).currentFSAdapter();
        inputStream[0] = null;
        if ((currentEntry).getInputStream() == null)
        {
            // event to get external data to compress
            if ((compressionContext.self).FOnCompressionStreamNeeded.method.method != null)
            {
                (compressionContext.self).FOwnCompressionStream = false;
                inputStream[0] = (compressionContext.self).FOnCompressionStreamNeeded.invoke((compressionContext.self), currentEntry);
            }

        }
        else 
        {
            (compressionContext.self).FOwnCompressionStream = false;
            inputStream[0] = currentEntry.getInputStream();
            (inputStream[0]).setPosition(0);
        }
    }

    /**
     * Compresses the whole TAR image into the stream held in bzip2OutputStream[0]. If the start
     * event vetoes, the slot is redirected to FOutputTempStream and the caller copies the plain
     * TAR instead. The BZip2 writer is freed in finally, and the finished event fires only after
     * compression ran.
     */
    public static final void compressBZip2(CompressionContext500 compressionContext, TElStream[] bzip2OutputStream)
    {
        TElBZip2Writer bzip2 = null;
        TSBBoolean canContinue = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(canContinue);
        doCompressionTarToBZip2Start(compressionContext, canContinue);
        if (!TSBBoolean.not(canContinue))
        {
            // Compressing data to temporary stream
            bzip2 = new TElBZip2Writer(null);
            try {
            bzip2.createArchive();
            bzip2.add((compressionContext.self).FOutputTempStream);
            // The progress handler is located by the name "doCompressProgress" and the listed
            // parameter types, so renaming that method or changing its parameters must be matched
            // here.
            bzip2.setOnProgress(new TSBBzip2ProgressEvent((compressionContext.self), "doCompressProgress", new Class[] { DestructibleObject.class, Long.TYPE, Long.TYPE, TSBBoolean.class}));
            bzip2.setCompressionLevel((compressionContext.self).FCompressionLevel);
            bzip2.compress(bzip2OutputStream[0]);
            bzip2.close();
            } finally {
                Object[] refBzip2 = new Object[] { bzip2 };
                SBUtils.freeAndNil(refBzip2);
                bzip2 = (TElBZip2Writer) refBzip2[0];
            }

            // Event raised when tar data compressed with bzip2 algorithm
            doCompressionTarToBZip2Finished(compressionContext);
        }
        else 
            // when cancelled the uncompressed TAR data is used as is
            {
            bzip2OutputStream[0] = (compressionContext.self).FOutputTempStream;
        }

    }

    /**
     * The GZip counterpart: the TAR image is added as a single entry with an empty name and
     * compressed at FCompressionLevel into gzipOutputStream[0], or, after a veto, the slot is
     * redirected to FOutputTempStream.
     */
    public static final void compressGZip(CompressionContext500 compressionContext, TElStream[] gzipOutputStream)
    {
        TElGZipWriter gzip = null;
        // Creating GZip archive
        TSBBoolean canContinue = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(canContinue);
        doCompressionTarToGZipStart(compressionContext, canContinue);
        if (!TSBBoolean.not(canContinue))
        {
            gzip = new TElGZipWriter(null);
            try {
            // Same name-based binding as in compressBZip2.
            gzip.setOnProgress(new TSBGZipProgressEvent((compressionContext.self), "doCompressProgress", new Class[] { DestructibleObject.class, Long.TYPE, Long.TYPE, TSBBoolean.class}));
            gzip.createArchive();
            // Adding one entry
            gzip.add((compressionContext.self).FOutputTempStream, "");
            gzip.setCompressionLevel((compressionContext.self).FCompressionLevel);
            gzip.compress(gzipOutputStream[0]);
            gzip.close();
            } finally {
                Object[] refGzip = new Object[] { gzip };
                SBUtils.freeAndNil(refGzip);
                gzip = (TElGZipWriter) refGzip[0];
            }

            // Event raised when tar data compressed with GZip algorithm
            doCompressionTarToGZipFinished(compressionContext);
        }
        else 
            // when cancelled the uncompressed TAR data is used as is
            {
            gzipOutputStream[0] = (compressionContext.self).FOutputTempStream;
        }

    }

    /**
     * Fires only when a handler is set.
     */
    public static final void doCompressionTarToBZip2Finished(CompressionContext500 compressionContext)
    {
        if ((compressionContext.self).FOnCompressionTarToBZip2Finished.method.method != null)
            (compressionContext.self).FOnCompressionTarToBZip2Finished.invoke((compressionContext.self));

    }

    /**
     * The flag starts true, so with no handler the BZip2 step runs; a handler may set it false to
     * skip compression.
     */
    public static final void doCompressionTarToBZip2Start(CompressionContext500 compressionContext, TSBBoolean canContinue)
    {
        TSBBoolean.assign(true).fpcDeepCopy(canContinue);
        if ((compressionContext.self).FOnCompressionTarToBZip2Start.method.method != null)
            (compressionContext.self).FOnCompressionTarToBZip2Start.invoke((compressionContext.self), canContinue);

    }

    public static final void doCompressionTarToGZipFinished(CompressionContext500 compressionContext)
    {
        if ((compressionContext.self).FOnCompressionTarToGZipFinished.method.method != null)
            (compressionContext.self).FOnCompressionTarToGZipFinished.invoke((compressionContext.self));

    }

    /**
     * Same rule as the BZip2 start: true by default, and a handler may set it false to keep the
     * plain TAR.
     */
    public static final void doCompressionTarToGZipStart(CompressionContext500 compressionContext, TSBBoolean canContinue)
    {
        TSBBoolean.assign(true).fpcDeepCopy(canContinue);
        if ((compressionContext.self).FOnCompressionTarToGZipStart.method.method != null)
            (compressionContext.self).FOnCompressionTarToGZipStart.invoke((compressionContext.self), canContinue);

    }

    /**
     * Writes one entry into FOutputTempStream. Entries with Process off are skipped, and an entry
     * whose parent has Process off is switched off too, its size counted as processed. Directories
     * get a header only. Files go through internalBeginCompression(entry) before the header is
     * saved, so the header records the source stream's real length; data then flows through the
     * processing unit in chunks and is zero-padded to a 512-byte boundary.
     */
    public static final void internalCompressEntry(CompressionContext499 compressionContext, TElTarArchiveDirectoryEntry currentEntry)
    {
        TSBBoolean canContinue = new TSBBoolean();
        byte[] buffer = new byte[0];
        int rawBytesToWrite = 0;
        // Checking entry for acceptability
        // if the entry was, for example,  marked as non-processed then we skip it
        if (!(currentEntry).getProcess())
            return;

        TSBBoolean.assign(false).fpcDeepCopy(canContinue);
        // Only the direct parent's Process flag is checked here.
        if ((currentEntry.getParent() != null) && !(currentEntry.getParent()).getProcess())
        {
            (currentEntry).setProcess(false);
            // nothing to do if it's directory
            if ((currentEntry).getIsDirectory())
                return;

            // Calculating size of skipped contents
            {
                long fileSize = currentEntry.getFileSize();
                (compressionContext.self).FOverallProcessed = (compressionContext.self).FOverallProcessed + fileSize;
            }
            return;
        }

        if ((currentEntry).getIsDirectory())
        {
            // If directory is being processed then we have nothing to do here
            // except saving it into our archive
            // Stream for directories will remain empty!
            String fileName = currentEntry.getFileName();
            if ((fileName == null) || (fileName.length() <= 0))
                return;

            // Event to all callers
            (compressionContext.self).doCompressionStart(currentEntry, canContinue);
            if (TSBBoolean.not(canContinue))
            {
                (currentEntry).setProcess(false);
                return;
            }

            (currentEntry).setCompressedSize(0);
            (currentEntry).setFileSize(0);
            (currentEntry).setLocalHeaderOffset((compressionContext.self).FOutputTempStream.getPosition());
            // Saving processed header
            if (!(currentEntry).saveHeaderToStream((compressionContext.self).FOutputTempStream, (compressionContext.self).FUsePax, (compressionContext.self).FUseUStar, (compressionContext.self).FForceUStar))
                throw new EElTarFatalError("Error write to stream");

            long localHeaderOffset = currentEntry.getLocalHeaderOffset();
            // Measured from the positions before and after saveHeaderToStream;
            // copyCompressedEntries later adds it to the padded data size to know how many bytes
            // make up the block.
            long localHeaderSize = (compressionContext.self).FOutputTempStream.getPosition() - localHeaderOffset;
            (currentEntry).setLocalHeaderSize(localHeaderSize);
            // The flag tells internalUpdateCompression and copyCompressedEntries that this entry's
            // block is already in the archive; it is set here only when rewriting the opened
            // archive.
            if ((compressionContext.self).FSameArchive)
            {
                (currentEntry).FAlreadyCompressed = true;
            }

            (compressionContext.self).doCompressionFinished(currentEntry);
            return;
        }
        else 
        {
            // Processing of actual data starts here
            // Event to all callers
            (compressionContext.self).doCompressionStart(currentEntry, canContinue);
            // A vetoed file still counts its size as processed, keeping overall progress in step
            // with the total.
            if (TSBBoolean.not(canContinue))
            {
                (currentEntry).setProcess(false);
                {
                    long fileSize = currentEntry.getFileSize();
                    (compressionContext.self).FOverallProcessed = (compressionContext.self).FOverallProcessed + fileSize;
                }
                return;
            }

            // Event for compression context "activating"
            (compressionContext.self).internalBeginCompression(currentEntry);
            // Getting position of a beginning of a header block
            (currentEntry).setLocalHeaderOffset((compressionContext.self).FOutputTempStream.getPosition());
            // Saving processed header
            if (!(currentEntry).saveHeaderToStream((compressionContext.self).FOutputTempStream, (compressionContext.self).FUsePax, (compressionContext.self).FUseUStar, (compressionContext.self).FForceUStar))
                throw new EElTarFatalError("Error write to stream");

            // Calculating header size always depends on stream positions
            long localHeaderOffset = currentEntry.getLocalHeaderOffset();
            long localHeaderSize = (compressionContext.self).FOutputTempStream.getPosition() - localHeaderOffset;
            (currentEntry).setLocalHeaderSize(localHeaderSize);
            // Chunks are fed until FProcessed reaches the size set by
            // internalBeginCompression(entry); the finally block finalizes the units and frees an
            // owned source even when a chunk throws.
            try {
                // sizes compared as unsigned values
                while (Long.compareUnsigned(currentEntry.getFileSize(), (compressionContext.self).FProcessed) > 0)
                    (compressionContext.self).internalUpdateCompression(currentEntry);
            } finally {
                (compressionContext.self).internalFinishCompression(currentEntry);
            }

            // Padding the data up to the 512 bytes block
            rawBytesToWrite = (int)((((currentEntry.getFileSize() + 511) >>> 9) << 9) - currentEntry.getFileSize());
            // Example: a 1000-byte file needs 1024 - 1000 = 24 zero bytes; a 1024-byte or empty
            // file needs none, and the zero-length buffer then writes nothing.
            buffer = (byte[]) ArrayHelper.setArrayLength(buffer, new byte[rawBytesToWrite], false, true);
            ArrayHelper.fillBytes(buffer, rawBytesToWrite, (byte)0);
            (compressionContext.self).FOutputTempStream.write(buffer, 0, rawBytesToWrite);
            // Updating information on processed data
            {
                long fileSize = currentEntry.getFileSize();
                (compressionContext.self).FOverallProcessed = (compressionContext.self).FOverallProcessed + fileSize;
            }
            // Once the block is in the rewritten archive, the entry's stored input stream is
            // freed, since later runs take this entry from the archive through
            // copyCompressedEntries.
            if ((compressionContext.self).FSameArchive)
            {
                (currentEntry).FAlreadyCompressed = true;
                // Clearing stream to reduce resources usage
                if ((currentEntry).FInputStream != null)
                {
                    Object[] refInputStream = new Object[] { (currentEntry).FInputStream };
                    SBUtils.freeAndNil(refInputStream);
                    (currentEntry).FInputStream = (TElStream) refInputStream[0];
                }

            }

            // Event raised when entry is compressed
            (compressionContext.self).doCompressionFinished(currentEntry);
        }

    }

    /**
     * Called once from the static initializer; its body is empty.
     */
    public static void fpc_init_typed_consts_helper()
    {
        
    }

    /**
     * Finishes any open run through endCompression first, so pending entries are written out, then
     * clears the stream references here without freeing them before the reader's Destroy.
     */
    @Override
    public void Destroy()
    {
        if (FCompressing)
            this.endCompression();

        FOutputStream = null;
        FOutputTempStream = null;
        FCompressionStream = null;
        super.Destroy();
    }

    /**
     * The reader's close runs before any pending run is finished; for an archive made by
     * createArchive the entry tree and list are then emptied and FNewArchive cleared.
     */
    @Override
    public void close()
    {
        super.close();
        if (FCompressing)
            this.endCompression();

        if (FNewArchive)
        {
            getDirectory().clear();
            FArchiveEntries.clear();
            FNewArchive = false;
        }

    }

    /**
     * Starts an empty archive: checks the license key and throws EElLicenseError when a key is set
     * without the needed package, finishes any open run, marks the writer open and new, and
     * empties the entry tree and list. A new archive must later be written with an explicit file
     * name or stream.
     */
    public void createArchive()
    {
        SBUtils.checkLicenseKey();
        if ((SBUtils.swSLicenseKeySet()) && !(SBUtils.swSPackageIncluded(6)))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();

        if (FCompressing)
            this.endCompression();

        FNewArchive = true;
        FOpened = true;
        getDirectory().clear();
        FArchiveEntries.clear();
        FOwnOutputStream = false;
        FOutputStream = null;
        FOutputTempStream = null;
    }

    /**
     * Fires only when a handler is set, after an entry's block is complete.
     */
    public final void doCompressionFinished(TElTarArchiveDirectoryEntry currententry)
    {
        if (FOnCompressionFinished.method.method != null)
            FOnCompressionFinished.invoke(this, currententry);

    }

    /**
     * The flag is preset to true, so without a handler every entry is written; a handler sets it
     * false to skip the entry.
     */
    public final void doCompressionStart(TElTarArchiveDirectoryEntry currententry, TSBBoolean canContinue)
    {
        TSBBoolean.assign(true).fpcDeepCopy(canContinue);
        if (FOnCompressionStart.method.method != null)
            FOnCompressionStart.invoke(this, currententry, canContinue);

    }

    @Override
    public void doEntryAdded(TElTarArchiveDirectoryEntry anEntry)
    {
        super.doEntryAdded(anEntry);
    }

    @Override
    public void doEntryRemoved(TElTarArchiveDirectoryEntry anEntry)
    {
        super.doEntryRemoved(anEntry);
    }

    /**
     * Finishes an incremental run: writes any entries still pending, moves the temp TAR image to
     * the output, frees the output only when it was opened here from a file name and is not the
     * archive's own stream, and clears FCompressing so a new run may start. Calling it without an
     * active run throws.
     */
    public final void endCompression()
    {
        if (!FCompressing)
            throw new EElTarError("Invalid method sequence");

        // Compressing the remaining entries
        internalUpdateCompression();
        // Writing the archive to the output stream
        internalFinishCompression();
        // Clean up
        if ((FOwnOutputStream) && !(FSameArchive))
        {
            // otherwise no own stream exists
            Object[] refOutputStream = new Object[] { FOutputStream };
            SBUtils.freeAndNil(refOutputStream);
            FOutputStream = (TElStream) refOutputStream[0];
        }

        // Not really necesssary, but just to be complete
        FOutputStream = null;
        FCompressing = false;
    }

    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public boolean getForceUStar()
    {
        return FForceUStar;
    }

    public int getGID()
    {
        return FTarGID;
    }

    public boolean getNewArchive()
    {
        return FNewArchive;
    }

    /**
     * Event getters return a fresh event object filled from the stored slot through fpcDeepCopy.
     */
    public TSBTarCompressionFinishedEvent getOnCompressionFinished()
    {
        TSBTarCompressionFinishedEvent temp = new TSBTarCompressionFinishedEvent();
        FOnCompressionFinished.fpcDeepCopy(temp);
        return temp;
    }

    public TSBTarCompressionStartEvent getOnCompressionStart()
    {
        TSBTarCompressionStartEvent temp = new TSBTarCompressionStartEvent();
        FOnCompressionStart.fpcDeepCopy(temp);
        return temp;
    }

    public TSBTarCompressionStreamNeededEvent getOnCompressionStreamNeeded()
    {
        TSBTarCompressionStreamNeededEvent temp = new TSBTarCompressionStreamNeededEvent();
        FOnCompressionStreamNeeded.fpcDeepCopy(temp);
        return temp;
    }

    public TSBTarCompressionTarToBZip2FinishedEvent getOnCompressionTarToBZip2Finished()
    {
        TSBTarCompressionTarToBZip2FinishedEvent temp = new TSBTarCompressionTarToBZip2FinishedEvent();
        FOnCompressionTarToBZip2Finished.fpcDeepCopy(temp);
        return temp;
    }

    public TSBTarCompressionTarToBZip2StartEvent getOnCompressionTarToBZip2Start()
    {
        TSBTarCompressionTarToBZip2StartEvent temp = new TSBTarCompressionTarToBZip2StartEvent();
        FOnCompressionTarToBZip2Start.fpcDeepCopy(temp);
        return temp;
    }

    public TSBTarCompressionTarToGZipFinishedEvent getOnCompressionTarToGZipFinished()
    {
        TSBTarCompressionTarToGZipFinishedEvent temp = new TSBTarCompressionTarToGZipFinishedEvent();
        FOnCompressionTarToGZipFinished.fpcDeepCopy(temp);
        return temp;
    }

    public TSBTarCompressionTarToGZipStartEvent getOnCompressionTarToGZipStart()
    {
        TSBTarCompressionTarToGZipStartEvent temp = new TSBTarCompressionTarToGZipStartEvent();
        FOnCompressionTarToGZipStart.fpcDeepCopy(temp);
        return temp;
    }

    /**
     * The armAlways starting value is overwritten at once, so the stored mode is what is returned.
     */
    public TSBArcReplaceMode getReplaceMode()
    {
        TSBArcReplaceMode result = TSBArcReplaceMode.armAlways;
        result = FReplaceMode;
        return result;
    }

    public int getUID()
    {
        return FTarUID;
    }

    public boolean getUsePax()
    {
        return FUsePax;
    }

    public boolean getUseUStar()
    {
        return FUseUStar;
    }

    /**
     * One-shot sequence used by both compress overloads; it does not check FCompressing itself,
     * the callers set it.
     */
    public void internalCompress()
    {
        internalBeginCompression();
        internalUpdateCompression();
        internalFinishCompression();
    }

    /**
     * Removes every entry whose path from getPath matches aFileName used as a mask, honouring
     * FCaseSensitiveFilenames; each match is removed through its own parent.
     */
    public final void remove(String aFileName)
    {
        TElTarArchiveDirectoryEntry entry = null;
        String aPath = "";
        String name = "";
        aPath =  aFileName;
        // Looping through all the entries from the root directory
        // Using Any level parsing with mask matching
        for (int i = 0; i < (FArchiveEntries).getCount(); )
        {
            // Get next entry
            entry = (TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)FArchiveEntries.getItem(i);
            name = entry.getPath();
            if (SBStrUtils.pathMatchesMask(name, aPath, FCaseSensitiveFilenames))
                // We do not change index because entry
                // is removed from the list, so all elements
                // have been shifted down to the one slot
                entry.getParent().removeEntry(entry);
            else
                i++;

        }
    }

    /**
     * No range check here; an out-of-range level only fails when a compressed run starts in
     * internalBeginCompression.
     */
    public void setCompressionLevel(int Value)
    {
        FCompressionLevel = Value;
    }

    public void setForceUStar(boolean Value)
    {
        FForceUStar = Value;
    }

    public void setGID(int Value)
    {
        FTarGID = Value;
    }

    /**
     * Event setters fill the stored slot from the given event through fpcDeepCopy.
     */
    public void setOnCompressionFinished(TSBTarCompressionFinishedEvent Value)
    {
        Value.fpcDeepCopy(FOnCompressionFinished);
    }

    public void setOnCompressionStart(TSBTarCompressionStartEvent Value)
    {
        Value.fpcDeepCopy(FOnCompressionStart);
    }

    public void setOnCompressionStreamNeeded(TSBTarCompressionStreamNeededEvent Value)
    {
        Value.fpcDeepCopy(FOnCompressionStreamNeeded);
    }

    public void setOnCompressionTarToBZip2Finished(TSBTarCompressionTarToBZip2FinishedEvent Value)
    {
        Value.fpcDeepCopy(FOnCompressionTarToBZip2Finished);
    }

    public void setOnCompressionTarToBZip2Start(TSBTarCompressionTarToBZip2StartEvent Value)
    {
        Value.fpcDeepCopy(FOnCompressionTarToBZip2Start);
    }

    public void setOnCompressionTarToGZipFinished(TSBTarCompressionTarToGZipFinishedEvent Value)
    {
        Value.fpcDeepCopy(FOnCompressionTarToGZipFinished);
    }

    public void setOnCompressionTarToGZipStart(TSBTarCompressionTarToGZipStartEvent Value)
    {
        Value.fpcDeepCopy(FOnCompressionTarToGZipStart);
    }

    public void setReplaceMode(TSBArcReplaceMode Value)
    {
        FReplaceMode = Value;
    }

    /**
     * 0 means no override; the add methods leave the entry's own UID alone in that case.
     */
    public void setUID(int Value)
    {
        FTarUID = Value;
    }

    public void setUsePax(boolean Value)
    {
        FUsePax = Value;
    }

    public void setUseUStar(boolean value)
    {
        FUseUStar = value;
    }

    /**
     * During an incremental run, writes entries registered since the run began. Their file sizes
     * are first added to FOverallTotal by scanning back from the end to the last
     * FAlreadyCompressed entry, then internalUpdateCompression writes them into the temp stream.
     */
    public final void updateCompression()
    {
        if (!FCompressing)
            throw new EElTarError("Invalid method sequence");

        // Example: with flags [true, false, false] and file sizes 300 and 700 for the last two
        // entries, the scan adds 1000 to FOverallTotal and stops at index 0; directories add
        // nothing.
        for (int i = (FArchiveEntries).getCount(); i > 0; i--)
        {
            if (((TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)FArchiveEntries.getItem(i - 1)).FAlreadyCompressed)
                break;

            if (!((TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)FArchiveEntries.getItem(i - 1)).getIsDirectory())
            {
                long fileSize = ((TElTarArchiveDirectoryEntry)(TElTarArchiveDirectoryEntry)FArchiveEntries.getItem(i - 1)).getFileSize();
                FOverallTotal = FOverallTotal + fileSize;
            }

        }

        // Just call an internal method
        internalUpdateCompression();
    }

}
