/*
 * Builds ZIP archives on top of the reader. Entries come from files, directory trees, streams or
 * byte arrays, and are written either by a compress call or by the beginCompression,
 * updateCompression and endCompression sequence. Each write first copies entries already in the
 * opened archive, then sends each pending entry through a chain of processing units in
 * FProcessingUnits: a compressor, optionally feeding an encryptor, into FOutputStream.
 * writeCentralDirectory then writes the central headers and end records. FCompressing enforces the
 * call order, and FBuffer, FProcessed and the overall progress counters are shared by these steps,
 * so one entry is processed at a time.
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
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBString;

public class TElZipWriter extends TElZipReader
{
    protected TSBZipCompressionStreamNeededEvent FOnCompressionStreamNeeded;
    protected TSBZipCompressionStartEvent FOnCompressionStart;
    protected TSBZipCompressionFinishedEvent FOnCompressionFinished;
    /**
     * True when the output is the archive's own FWorkStream: writing then starts at offset 0 and
     * endCompression never frees the stream. False for a separate file or a caller stream.
     */
    protected boolean FSameArchive;
    /**
     * Set by createArchive and cleared by close. When false, internalBeginCompression first copies
     * the opened archive's entries. setMimeType touches the directory only while this flag and
     * FOpened are both true.
     */
    protected boolean FNewArchive;
    /**
     * True from the start to the end of a write. It guards the method order, and it makes close,
     * Destroy and createArchive finish a pending incremental write through endCompression.
     */
    protected boolean FCompressing;
    protected TElStream FOutputStream;
    /**
     * Set when FOutputStream was opened here from a file name. endCompression frees the stream
     * only when this is set and FSameArchive is false.
     */
    protected boolean FOwnOutputStream;
    /**
     * Input of the entry being compressed, chosen by doCompressionStreamNeeded. The LZMA unit
     * reads it itself; the other units receive blocks from internalUpdateCompression(entry).
     */
    protected TElStream FCompressionStream;
    /**
     * Set when FCompressionStream was created here from an input path or input data, so
     * internalFinishCompression(entry) frees it.
     */
    protected boolean FOwnCompressionStream;
    protected int FCompressionAlgorithm;
    protected int FCompressionLevel;
    protected boolean FEncrypt;
    protected boolean FStrongEncryption;
    protected TElZipStrongEncryptionInfo FStrongEncryptionInfo;
    protected boolean FWinZipEncryption;
    protected int FWinZipAesKeySize;
    /**
     * Running number that replaces the local file name when local headers are masked.
     * internalBeginCompression() resets it to 0 for each write, and it advances once per masked
     * entry.
     */
    protected int FEntryCounter;
    protected TSBArcReplaceMode FReplaceMode;
    protected boolean FUseUTF8Filenames;

    /**
     * Sixteen bytes indexed by a four-bit value when adjustEntryBeforeCompression turns
     * FEntryCounter into a name.
     */
    static byte[] HEX_CHARS;

    /**
     * Plain byte count of the central directory before any compression or encryption, summed by
     * centralDirectoryWrite. It becomes the original size in the Zip64 record when the directory
     * is transformed.
     */
    protected long FCentralDirUncompressedSize;
    /**
     * Position of FOutputStream when writing began. Every stored offset (local header, central
     * directory, Zip64 record) is made relative to it. Example: appending to a stream at position
     * 500 stores the first local header offset as 0, not 500.
     */
    protected long FOutputStreamBeginOffset;
    static String SB_EVAL_FILE;
    static String SB_EVAL_CONTENT_TPL;

    static
    {
        // Fills HEX_CHARS with the sixteen bytes packed into the string; only
        // adjustEntryBeforeCompression reads the table.
        ArrayHelper.unpackBytes(16, "\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546",
                HEX_CHARS = new byte[16]);
        SB_EVAL_FILE = "ObnoRixEvalInfo.txt";
        // Format template that internalCompress uses as the archive comment; its single %d
        // receives SBUtils.getRemainingDays().
        SB_EVAL_CONTENT_TPL = "Generator: ObnoRix. This is a TIME-LIMITED version that will expire in %d days.";
        fpc_init_typed_consts_helper();
    }

    /**
     * Sets the writer defaults: method 8, level 6, no encryption, a WinZip AES key size of 128 and
     * no UTF-8 names. Nothing is written until compress or beginCompression is called.
     */
    public TElZipWriter()
    {
        super();
        FOnCompressionStreamNeeded = new TSBZipCompressionStreamNeededEvent();
        FOnCompressionStart = new TSBZipCompressionStartEvent();
        FOnCompressionFinished = new TSBZipCompressionFinishedEvent();
        new TSBZipCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
        new TSBZipCompressionStartEvent().fpcDeepCopy(FOnCompressionStart);
        new TSBZipCompressionFinishedEvent().fpcDeepCopy(FOnCompressionFinished);
        FNewArchive = false;
        FCompressing = false;
        FOutputStream = (TElStream) null;
        FOwnOutputStream = false;
        FCompressionStream = (TElStream) null;
        FOwnCompressionStream = false;
        // createCompressionProcessingUnits maps method 8 to the deflate unit, and
        // setupAddedFileEntry copies this value into each added entry.
        FCompressionAlgorithm = 8;
        // Level 6 lies inside the 1..9 range that the BZip2 and LZMA entry units require, so
        // changing only the algorithm does not fail the level check.
        FCompressionLevel = 6;
        FEncrypt = false;
        FStrongEncryption = false;
        FStrongEncryptionInfo = new TElZipStrongEncryptionInfo();
        FWinZipEncryption = false;
        FWinZipAesKeySize = 128;
        FEntryCounter = 0;
        FReplaceMode = TSBArcReplaceMode.armNever;
        FUseUTF8Filenames = false;
    }

    /**
     * The owner is not used; construction is the same as the no-argument form.
     */
    public TElZipWriter(TSBBaseObject owner)
    {
        this();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Ends a pending incremental write before the strong encryption info is freed, so the archive
     * still gets its central directory. The two stream fields are only set to null here.
     */
    @Override
    public void Destroy()
    {
        if (FCompressing)
            endCompression();
        // freeAndNil works on an array slot, so the field is wrapped, freed and read back from the
        // slot. Every owned object in this class is released this way.
        Object[] strongInfo = { FStrongEncryptionInfo };
        SBUtils.freeAndNil(strongInfo);
        FStrongEncryptionInfo = (TElZipStrongEncryptionInfo) strongInfo[0];
        FOutputStream = (TElStream) null;
        FCompressionStream = (TElStream) null;
        super.Destroy();
    }

    /**
     * Sink for the OnWrite event that internalWriteEntryToCentralDir attaches to each central
     * header. Each chunk adds to FCentralDirUncompressedSize before any transformation. When the
     * directory is compressed or encrypted and units exist, the chunk enters unit 0 and moves down
     * the chain to the output; otherwise it is written unchanged.
     */
    public final void centralDirectoryWrite(DestructibleObject sender, DestructibleObject unit, byte[] buffer, int offset, int len)
    {
        FCentralDirUncompressedSize += len;
        // The unit count matters here. A directory flagged encrypted but without strong encryption
        // and not compressed gets no units from createCentralDirectoryCompressingUnits, so its
        // bytes go straight to FOutputStream.
        if ((getDirectoryEncrypted() || getDirectoryCompressed()) && FProcessingUnits.getCount() > 0)
            ((TElZipProcessingUnit) FProcessingUnits.getItem(0)).processBlock(buffer, offset, new int[] { len });
        else
            FOutputStream.write(buffer, offset, len);
    }

    /**
     * Closes the reader side first, then finishes any incremental write, which writes the central
     * directory. For an archive made by createArchive, it also drops the in-memory entries and
     * both remembered passwords, so nothing of the created archive stays behind.
     */
    @Override
    public void close()
    {
        super.close();
        if (FCompressing)
            endCompression();
        if (FNewArchive)
        {
            getDirectory().clear();
            FArchiveEntries.clear();
            FNewArchive = false;
            FLastSucceededPassword = "";
            FLastTriedPassword = "";
        }
    }

    /**
     * Starts an empty in-memory archive after the license check and counter tick. It marks the
     * archive new and opened, clears the directory and entry list, and drops the output stream.
     * Nothing is written until compress or beginCompression.
     */
    public void createArchive()
    {
        // The explicit EElLicenseError is raised only when a license key is set and package 6 is
        // not included in it.
        SBUtils.checkLicenseKey();
        if ( SBUtils.swSLicenseKeySet()
             && !SBUtils.swSPackageIncluded(6) )
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        // the counter is ticked unless the time length equals 1
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
            SBArcBase.tickCounter();

        // A pending incremental write is finished first, so its output is complete before the
        // entry lists are cleared.
        if (FCompressing)
            endCompression();
        FNewArchive = true;
        FOpened = true;

        getDirectory().clear();
        FArchiveEntries.clear();

        // The output is chosen later by compress or beginCompression.
        FOwnOutputStream = false;
        FOutputStream = (TElStream) null;
        // A non-empty mime type becomes a stored (method 0) file entry named "mimetype", added
        // right after the clear so it is the archive's first entry. setMimeType enforces the same
        // ordering for later changes.
        if ((FMimeType != null) && (FMimeType.length() > 0))
        {
            TElZipArchiveDirectoryEntry ent = getDirectory().addNewEntry("mimetype");
            ent.setIsDirectory(false);
            ent.setCompressionMethod(0);
            ent.setInputData(SBStrUtils.strToUTF8(FMimeType));
        }
    }

    /**
     * Builds the unit chain for one entry. Slot 0 holds the compressor for the entry's method (0
     * stored, 8 deflate, 12 BZip2, 14 LZMA), and slot 1 an encryptor when the entry is encrypted.
     * Any other method, including 9, raises error 124933. Each unit then gets the crypto provider
     * manager and is initialized in slot order.
     */
    public void createCompressionProcessingUnits(TElZipArchiveDirectoryEntry entry)
    {
        // Units left over from a previous entry or from the central directory are discarded, so
        // slot indices start again at 0.
        clearProcessingUnits();
        if (entry.getCompressionMethod() != 0)
        {
            if ((entry.getCompressionMethod() == 8) || (entry.getCompressionMethod() == 9))
            {
                // Method 9 passes the outer test but is rejected here, so the deflate unit below
                // is built only for method 8.
                if (entry.getCompressionMethod() == 9)
                    throw new EElZipError(124933, "Compression algorithm is not supported");
                // add(null) grows the list by one slot, which setItem then fills; every unit is
                // created with this two-step pattern.
                FProcessingUnits.add((byte[]) null);
                FProcessingUnits.setItem(0, new TElZipDeflateCompressingUnit());
                ((TElZipDeflateCompressingUnit) FProcessingUnits.getItem(0)).setOutputStream(FOutputStream);
                ((TElZipDeflateCompressingUnit) FProcessingUnits.getItem(0)).setProcessingEntry(entry);
                ((TElZipDeflateCompressingUnit) FProcessingUnits.getItem(0)).setCompressionLevel(FCompressionLevel);
                ((TElZipDeflateCompressingUnit) FProcessingUnits.getItem(0)).setDeflate64(entry.getCompressionMethod() == 9);
            }
            else
            if (entry.getCompressionMethod() == 12)
            {
                // BZip2 accepts levels 1 through 9 only. The default 6 passes, while 0 raises
                // error 124944.
                if ((FCompressionLevel < 1) || (FCompressionLevel > 9))
                    throw new EElZipError(124944, "Invalid compression level");
                FProcessingUnits.add((byte[]) null);
                FProcessingUnits.setItem(0, new TElZipBZip2CompressingUnit());
                ((TElZipBZip2CompressingUnit) FProcessingUnits.getItem(0)).setOutputStream(FOutputStream);
                ((TElZipBZip2CompressingUnit) FProcessingUnits.getItem(0)).setProcessingEntry(entry);
                ((TElZipBZip2CompressingUnit) FProcessingUnits.getItem(0)).setCompressionLevel(FCompressionLevel);
            }
            else
            if (entry.getCompressionMethod() == 14)
            {
                if ((FCompressionLevel < 1) || (FCompressionLevel > 9))
                    throw new EElZipError(124944, "Invalid compression level");
                FProcessingUnits.add((byte[]) null);
                FProcessingUnits.setItem(0, new TElZipLzmaCompressingUnit());
                ((TElZipLzmaCompressingUnit) FProcessingUnits.getItem(0)).setDoProgress(new TSBLzmaOnProgressFunc(this, "doProgress",
                        new Class[] { long.class, long.class, TSBBoolean.class }));
                ((TElZipLzmaCompressingUnit) FProcessingUnits.getItem(0)).setInputStream(FCompressionStream);
                ((TElZipLzmaCompressingUnit) FProcessingUnits.getItem(0)).setOutputStream(FOutputStream);
                ((TElZipLzmaCompressingUnit) FProcessingUnits.getItem(0)).setProcessingEntry(entry);
                ((TElZipLzmaCompressingUnit) FProcessingUnits.getItem(0)).setCompressionLevel(FCompressionLevel);
            }
            else
                throw new EElZipError(124933, "Compression algorithm is not supported");
        }
        else
        {
            FProcessingUnits.add((byte[]) null);
            FProcessingUnits.setItem(0, new TElZipStoredProcessingUnit());
            ((TElZipStoredProcessingUnit) FProcessingUnits.getItem(0)).setOutputStream(FOutputStream);
            ((TElZipStoredProcessingUnit) FProcessingUnits.getItem(0)).setProcessingEntry(entry);
        }
        // Encryptor precedence: WinZip AES when the entry is flagged for it, then strong
        // encryption, otherwise the old-style unit.
        if (entry.getEncrypted())
        {
            if (entry.getWinZipEncryption())
            {
                FProcessingUnits.add((byte[]) null);
                FProcessingUnits.setItem(1, new TElZipWinZipAesEncryptingUnit());
                ((TElZipWinZipAesEncryptingUnit) FProcessingUnits.getItem(1)).setOutputStream(FOutputStream);
                ((TElZipWinZipAesEncryptingUnit) FProcessingUnits.getItem(1)).setProcessingEntry(entry);
                ((TElZipWinZipAesEncryptingUnit) FProcessingUnits.getItem(1)).setPassword(FPassword);
                ((TElZipWinZipAesEncryptingUnit) FProcessingUnits.getItem(1)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded",
                        new Class[] { DestructibleObject.class, DestructibleObject.class, TSBString.class, TSBBoolean.class }));
            }
            else
            if (entry.getStrongEncryption())
            {
                FProcessingUnits.add((byte[]) null);
                FProcessingUnits.setItem(1, new TElZipStrongEncryptionEncryptingUnit());
                ((TElZipStrongEncryptionEncryptingUnit) FProcessingUnits.getItem(1)).setOutputStream(FOutputStream);
                ((TElZipStrongEncryptionEncryptingUnit) FProcessingUnits.getItem(1)).setProcessingEntry(entry);
                ((TElZipStrongEncryptionEncryptingUnit) FProcessingUnits.getItem(1)).setPassword(FPassword);
                ((TElZipStrongEncryptionEncryptingUnit) FProcessingUnits.getItem(1)).setEncryptionAlgorithm(entry.getStrongEncryptionInfo().getEncryptionAlgorithm());
                ((TElZipStrongEncryptionEncryptingUnit) FProcessingUnits.getItem(1)).setEncryptionKeySize(entry.getStrongEncryptionInfo().getKeyLength());
                ((TElZipStrongEncryptionEncryptingUnit) FProcessingUnits.getItem(1)).setUseTripleDES(entry.getStrongEncryptionInfo().getUse3DES());
                ((TElZipStrongEncryptionEncryptingUnit) FProcessingUnits.getItem(1)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded",
                        new Class[] { DestructibleObject.class, DestructibleObject.class, TSBString.class, TSBBoolean.class }));
            }
            else
            {
                FProcessingUnits.add((byte[]) null);
                FProcessingUnits.setItem(1, new TElZipOldStyleEncryptingUnit());
                ((TElZipOldStyleEncryptingUnit) FProcessingUnits.getItem(1)).setOutputStream(FOutputStream);
                ((TElZipOldStyleEncryptingUnit) FProcessingUnits.getItem(1)).setProcessingEntry(entry);
                // For the old-style unit, the CRC is computed here over the input stream before
                // any block is read, rather than taken from unit 0 after finishing.
                entry.setCRC32(SBArcZip.calculateStreamCRC32(FCompressionStream, true));
                ((TElZipOldStyleEncryptingUnit) FProcessingUnits.getItem(1)).setPassword(FPassword);
                ((TElZipOldStyleEncryptingUnit) FProcessingUnits.getItem(1)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded",
                        new Class[] { DestructibleObject.class, DestructibleObject.class, TSBString.class, TSBBoolean.class }));
            }
            // the compressing unit feeds the encrypting unit instead of the output stream
            ((TElZipProcessingUnit) FProcessingUnits.getItem(0)).setOutputStream((TElStream) null);
            ((TElZipProcessingUnit) FProcessingUnits.getItem(0)).setOutputProcessingUnit((TElZipProcessingUnit) FProcessingUnits.getItem(1));
        }
        // Initialization runs only after the chain is linked, so each unit is set up with its
        // final output target.
        for (int i = 0, stop_8 = FProcessingUnits.getCount() - 1; i <= stop_8; i++)
        {
            ((TElZipProcessingUnit) FProcessingUnits.getItem(i)).setCryptoProviderManager(FCryptoProviderManager);
            ((TElZipProcessingUnit) FProcessingUnits.getItem(i)).initializeProcessing();
        }
    }

    /**
     * Fires OnCompressionFinished only when a handler method is set. It is called once an entry's
     * data and headers are written or copied.
     */
    public final void doCompressionFinished(TElZipArchiveDirectoryEntry entry)
    {
        if (FOnCompressionFinished.method.method != null)
            FOnCompressionFinished.invoke(this, entry);
    }

    /**
     * allow is set to true before the handler runs, so without a handler every entry proceeds. A
     * handler may clear it, and callers then mark the entry as not processed.
     */
    public final void doCompressionStart(TElZipArchiveDirectoryEntry entry, TSBBoolean allow)
    {
        TSBBoolean.assign(true).fpcDeepCopy(allow);
        if (FOnCompressionStart.method.method != null)
            FOnCompressionStart.invoke(this, entry, allow);
    }

    /**
     * Chooses the entry's input in this order: an attached input stream (not owned), then an input
     * path opened through the file system adapter (owned), then input data copied into a memory
     * stream (owned), then the OnCompressionStreamNeeded handler (not owned).
     * FOwnCompressionStream tells internalFinishCompression(entry) whether to free the result.
     */
    public final void doCompressionStreamNeeded(TElZipArchiveDirectoryEntry entry, TElStream[] stream)
    {
        TElCustomFileSystemAdapter adapter;

        adapter = currentFSAdapter();
        stream[0] = null;
        if (entry.getInputStream() == null)
        {
            if ((entry.getInputPath() != null) && (entry.getInputPath().length() > 0))
            {
                TElVFSOutputFileStream streamObj = new TElVFSOutputFileStream();
                int retCode;
                try
                {
                    // The adapter fills streamObj. The return code is checked only after the
                    // wrapper is released in finally, so the wrapper is freed on failure too.
                    retCode = adapter.getFileStream(entry.getInputPath(), 1, TSBFileShareMode.ssmDenyWrite, streamObj);
                    stream[0] = streamObj.Stream;
                }
                finally
                {
                    Object[] os = { streamObj };
                    SBUtils.freeAndNil(os);
                    streamObj = (TElVFSOutputFileStream) os[0];
                }
                if (retCode != 0)
                    SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, retCode, entry.getInputPath());
            }
            else
            if (entry.getInputData() != null)
            {
                stream[0] = new TElMemoryStream();
                stream[0].write(entry.getInputData(), 0, entry.getInputData() != null ? entry.getInputData().length : 0);
                // Rewinds to the first byte, because internalBeginCompression measures the size
                // from the current position.
                stream[0].setPosition(0);
            }
            else
            {
                // Without a handler, stream[0] stays null, and internalBeginCompression turns that
                // into "No input for compression".
                if (FOnCompressionStreamNeeded.method.method == null)
                    return;
                FOwnCompressionStream = false;
                stream[0] = FOnCompressionStreamNeeded.invoke(this, entry);
                return;
            }
            FOwnCompressionStream = true;
        }
        else
        {
            FOwnCompressionStream = false;
            stream[0] = entry.getInputStream();
        }
    }

    @Override
    public void doEntryAdded(TElZipArchiveDirectoryEntry entry)
    {
        super.doEntryAdded(entry);
    }

    @Override
    public void doEntryRemoved(TElZipArchiveDirectoryEntry entry)
    {
        super.doEntryRemoved(entry);
    }

    /**
     * Prepares one entry: it gets the input, fixes the entry size from the stream, corrects the
     * overall progress total and builds the unit chain. FProcessed restarts at 0 because the read
     * loop in internalCompressEntry compares it with the file size.
     */
    public final void internalBeginCompression(TElZipArchiveDirectoryEntry entry)
    {
        TElStream[] streams = new TElStream[]{ FCompressionStream };
        doCompressionStreamNeeded(entry, streams);
        FCompressionStream = streams[0];
        if (FCompressionStream == null)
            throw new EElZipError(124935, "No input for compression");
        // The size counts from the current position to the end, so a caller stream not at its
        // start contributes only its remainder. Example: a 1500-byte stream at position 200 gives
        // 1300. If the entry was registered with 1000, FOverallTotal drops by 1000 and grows by
        // 1300.
        long initialOffset = FCompressionStream.getPosition();
        long newOverallSize = SBStreams.streamSize(FCompressionStream) - initialOffset;
        FOverallTotal -= entry.getFileSize();
        FOverallTotal += newOverallSize;
        entry.setFileSize(newOverallSize);
        entry.setCompressedSize(0);
        // An encrypted empty entry is written stored and unencrypted. The flags are reset before
        // the units are built, so no encryptor is created for it.
        if (entry.getEncrypted() && entry.getFileSize() == 0)
        {
            entry.setCompressionMethod(0);
            entry.setEncrypted(false);
            entry.setStrongEncryption(false);
            entry.setWinZipEncryption(false);
            entry.setStrongEncryptionInfoLoaded(false);
            entry.updateInternalFileData();
        }
        createCompressionProcessingUnits(entry);
        FProcessed = 0;
    }

    /**
     * Finalizes the units in slot order, so the compressor's last output reaches the encryptor
     * before the encryptor finishes. The CRC comes from unit 0, except for WinZip AES above
     * version 1, where 0 is stored. The compressed size is the byte count written by the last
     * unit. Example: an unencrypted deflated entry takes its size from unit 0, an encrypted one
     * from unit 1.
     */
    public void internalFinishCompression(TElZipArchiveDirectoryEntry entry)
    {
        for (int i = 0, stop_5 = FProcessingUnits.getCount() - 1; i <= stop_5; i++)
            ((TElZipProcessingUnit) FProcessingUnits.getItem(i)).finalizeProcessing();
        // the CRC is stored unless WinZip encryption of a version above 1 (unsigned) is used
        if (!entry.getWinZipEncryption() || Integer.compareUnsigned(entry.getWinZipEncryptionVersion(), 1) <= 0)
            entry.setCRC32(((TElZipProcessingUnit) FProcessingUnits.getItem(0)).getCRC32());
        else
            entry.setCRC32(0);
        entry.setCompressedSize(((TElZipProcessingUnit) FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).getWrittenData());
        // The units are cleared before the owned input is freed; the LZMA unit holds that same
        // stream as its input.
        clearProcessingUnits();
        if ((FOwnCompressionStream) && (FCompressionStream != null))
        {
            Object[] os = { FCompressionStream };
            SBUtils.freeAndNil(os);
            FCompressionStream = (TElStream) os[0];
        }
    }

    /**
     * Moves one block of up to 65536 bytes, the size of FBuffer, from the input into unit 0.
     * FProcessed advances by the count actually read. Progress is then reported, and
     * EElZipOperationCancelledError is raised if the progress handler set cancel.
     */
    public final void internalUpdateCompression(TElZipArchiveDirectoryEntry entry)
    {
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        int btr;
        // the remaining size is compared as an unsigned value
        btr = (Long.compareUnsigned(65536L, entry.getFileSize() - FProcessed) > 0) ? (int) (entry.getFileSize() - FProcessed) : 65536;
        int[] btw = new int[] { FCompressionStream.read(FBuffer, 0, btr) };
        ((TElZipProcessingUnit) FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, btw);
        FProcessed = FProcessed + btw[0];
        doProgress(FProcessed, entry.getFileSize(), cancel);
        if (TSBBoolean.assign(cancel))
            throw new EElZipOperationCancelledError(124968, "Synchronous operation has been cancelled");
    }

    /**
     * Starts an incremental write to a new file named by baseDirectory, or to the opened archive
     * itself when the name is null or empty. Existing entries are copied and pending ones
     * compressed at once. The central directory is written only by endCompression, so every
     * successful beginCompression needs a matching endCompression.
     */
    public final void beginCompression(String baseDirectory)
    {
        TSBInteger res = new TSBInteger();

        if (FCompressing)
            throw new EElZipError(124955, "Invalid method sequence");
        TSBInteger.assign(0).fpcDeepCopy(res);

        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        if ((baseDirectory == null) || (baseDirectory.length() == 0))
            beginCompression((TElStream) null);
        else
        {
            FSameArchive = false;
            // An existing target is referred to the user through doUserActionNeeded. 4098 aborts
            // with "File already exists", 4097 goes on to open the file, and any other answer
            // raises "Invalid action requested".
            if (adapter.fileExists(baseDirectory))
            {
                doUserActionNeeded(4100, "File already exists", null, baseDirectory, res);
                if (TSBInteger.equal(res, 4098))
                    throw new EElZipFatalError(124946, "File already exists");
                else
                if (TSBInteger.not_equal(res, 4097))
                    throw new EElZipFatalError(124945, "Invalid action requested");
            }
            TElVFSOutputFileStream streamObj = new TElVFSOutputFileStream();
            int retCode;
            try
            {
                // The stream is taken from the wrapper before the wrapper is freed. From here on
                // FOwnOutputStream marks it as owned, so endCompression frees it.
                retCode = adapter.getFileStream(baseDirectory, 4, FFileShareMode, streamObj);
                FOutputStream = streamObj.Stream;
            }
            finally
            {
                Object[] os = { streamObj };
                SBUtils.freeAndNil(os);
                streamObj = (TElVFSOutputFileStream) os[0];
            }
            if (retCode != 0)
                SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, retCode, baseDirectory);
            FOwnOutputStream = true;
            FCompressing = true;
            // FCompressing is already true, so internalUpdateCompression starts just after the
            // last entry already compressed.
            internalBeginCompression();
            internalUpdateCompression();
        }
    }

    /**
     * Same as the path form but for a caller stream, which endCompression never frees. A null
     * stream means rewriting the opened archive in FWorkStream, which needs FOpened.
     */
    public final void beginCompression(TElStream baseStream)
    {
        if (FCompressing)
            throw new EElZipError(124955, "Invalid method sequence");
        if (baseStream != null)
        {
            FSameArchive = false;
            FOutputStream = baseStream;
            FOwnOutputStream = false;
        }
        else
        {
            if (!FOpened)
                throw new EElZipFatalError(124952, "Archive is not opened");
            FSameArchive = true;
            FOutputStream = FWorkStream;
        }
        FCompressing = true;
        internalBeginCompression();
        internalUpdateCompression();
    }

    /**
     * Common start of every write. It validates the writer's algorithm, resets the masking counter
     * and progress totals, sizes FBuffer to 65536 bytes and fixes the base offset. For an archive
     * that was opened rather than created, it also copies the existing entries.
     */
    public final void internalBeginCompression()
    {
        // Only methods 0, 8, 9, 12 and 14 pass here; method 9 still fails later when units are
        // built.
        if ((FCompressionAlgorithm != 8) && (FCompressionAlgorithm != 9) && (FCompressionAlgorithm != 0) && (FCompressionAlgorithm != 12) && (FCompressionAlgorithm != 14))
            throw new EElZipError(124944, "Unsupported compression algorithm");

        FEntryCounter = 0;
        FOverallTotal = calculateTotalCompressionSize(this);
        FOverallProcessed = 0;
        FBuffer = (byte[]) ArrayHelper.resizeArray(FBuffer, new byte[65536], false, true);
        if (!FSameArchive)
        {
            // A separate stream is written from its current position, which becomes the base for
            // all stored offsets.
            FOutputStreamBeginOffset = FOutputStream.getPosition();
        }
        else
        {
            // Rewriting the same archive starts over at offset 0 of FWorkStream.
            FOutputStreamBeginOffset = 0;
            FOutputStream.seek(0, TSBSeekOrigin.soFromBeginning);
        }
        // Copying comes before new entries are compressed, so new data follows the copied entries
        // in the output.
        if (!getNewArchive())
            copyCompressedEntries(this);
    }

    /**
     * Compresses the entries not yet compressed, from index k to the end. While FCompressing is
     * set, k is just past the last compressed entry. Example: A (compressed), B, C (compressed), D
     * gives k = 3, so only D is compressed and B is passed over. copyCompressedEntries puts
     * compressed entries first, and adjustEntryAfterCompression marks each entry as it is written.
     */
    public final void internalUpdateCompression()
    {
        // When FCompressing is false, k stays 0 and the whole list is scanned.
        int k = 0;
        if (FCompressing)
        {
            for (int i = FArchiveEntries.getCount() - 1; i >= 0; i--)
                if ( !((TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i)).FAlreadyCompressed )
                    continue;
                else
                {
                    k = i + 1;
                    break;
                }
        }
        for (int i2 = k, stop_5 = FArchiveEntries.getCount() - 1; i2 <= stop_5; i2++)
        {
            if ( !((TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i2)).FAlreadyCompressed )
                internalCompressEntry((TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i2));
        }
    }

    /**
     * Ends a write by truncating the output at the current position after the central directory.
     * This removes leftover bytes when the output, such as the same archive in FWorkStream, was
     * longer than the new content.
     */
    public final void internalFinishCompression()
    {
        writeCentralDirectory();
        FOutputStream.setLength(FOutputStream.getPosition());
    }

    /**
     * Single-pass write: begin, compress all pending entries, then write the central directory.
     * When SBUtils.getTimeLen() is not 1, the archive comment is first set from
     * SB_EVAL_CONTENT_TPL, so it reaches the end record.
     */
    public void internalCompress()
    {
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
            setArchiveComment(String.format(SB_EVAL_CONTENT_TPL, Integer.valueOf(SBUtils.getRemainingDays())));
        internalBeginCompression();
        internalUpdateCompression();
        internalFinishCompression();
    }

    /**
     * Writes one entry. Entries not to be processed are skipped. A child of an unprocessed parent
     * is itself marked unprocessed, and if it is a file its size still counts as processed. Files
     * go through the unit chain. Named directories get only a local header with zero sizes and
     * CRC. When the start handler refuses, the entry is marked not to be processed.
     */
    public void internalCompressEntry(TElZipArchiveDirectoryEntry entry)
    {
        TSBBoolean allow = new TSBBoolean();
        if (!entry.getProcess())
            return;
        TSBBoolean.assign(false).fpcDeepCopy(allow);
        if (entry.getParent() != null && !entry.getParent().getProcess())
        {
            entry.setProcess(false);
            if (entry.getIsDirectory())
                return;
            FOverallProcessed = FOverallProcessed + entry.getFileSize();
        }
        else
        {
            if (!entry.getIsDirectory())
            {
                entry.updateInternalFileData();
                doCompressionStart(entry, allow);
                // TSBBoolean.not(allow) is true when allow is false, so this branch runs when the
                // start handler left allow set.
                if (!TSBBoolean.not(allow))
                {
                    try
                    {
                        internalBeginCompression(entry);
                        adjustEntryBeforeCompression(this, entry);
                        // The local header is written once with provisional values to reserve its
                        // space. Its position, relative to FOutputStreamBeginOffset, becomes the
                        // entry's local header offset.
                        long dataDescPos = FOutputStream.getPosition();
                        entry.setLocalHeaderOffset(dataDescPos - FOutputStreamBeginOffset);
                        entry.FLocalFileHeader.saveToStream(FOutputStream, null);

                        // The finally makes sure the units are finalized and an owned input is
                        // freed, even when a block fails or progress cancels the write.
                        try
                        {
                            // sizes are compared as unsigned values
                            while (Long.compareUnsigned(entry.getFileSize(), FProcessed) > 0)
                                internalUpdateCompression(entry);
                        }
                        finally
                        {
                            internalFinishCompression(entry);
                        }
                        // Runs once the sizes and CRC are known. In masked mode it zeroes them in
                        // the local header before the rewrite below; in every mode it marks the
                        // entry as already compressed.
                        adjustEntryAfterCompression(this, entry);
                        // The end of the data is saved so writing can resume there. The rewritten
                        // header reuses the bytes of the first one, so both writes must produce
                        // the same length.
                        long bottomPos = FOutputStream.getPosition();
                        // the local header is written again with the final sizes
                        FOutputStream.seek(dataDescPos, TSBSeekOrigin.soFromBeginning);
                        entry.FLocalFileHeader.saveToStream(FOutputStream, null);
                        FOutputStream.seek(bottomPos, TSBSeekOrigin.soFromBeginning);
                        FOverallProcessed = FOverallProcessed + entry.getFileSize();
                        // A data descriptor, when the header uses one, goes after the entry data.
                        if ((entry.FLocalFileHeader.getDataDescriptorUsed()) && (entry.FLocalFileHeader.getDataDescriptor() != null))
                            entry.FLocalFileHeader.getDataDescriptor().saveToStream(FOutputStream, null);
                        doCompressionFinished(entry);
                        return;
                    }
                    finally
                    {
                        // Runs on success and on failure, so an input stream the entry is set to
                        // free is released even when compression raised.
                        if ((entry.getFreeInputStream()) && (entry.getInputStream() != null))
                        {
                            Object[] os = { entry.FInputStream };
                            SBUtils.freeAndNil(os);
                            entry.FInputStream = (TElStream) os[0];
                        }
                    }
                }
                else
                    entry.setProcess(false);
            }
            else
            {
                // A directory without a name is skipped entirely: no header, no progress and no
                // finished event.
                if ((entry.getFileName() == null) || (entry.getFileName().length() <= 0))
                    return;
                entry.updateInternalFileData();
                doCompressionStart(entry, allow);
                if (!TSBBoolean.not(allow))
                {
                    // Directories are always stored with zero sizes and CRC.
                    // adjustEntryBeforeCompression still runs first, so masked mode renames their
                    // local header too.
                    entry.setCompressionMethod(0);
                    adjustEntryBeforeCompression(this, entry);
                    entry.setCompressedSize(0);
                    entry.setFileSize(0);
                    entry.setCRC32(0);
                    adjustEntryAfterCompression(this, entry);
                    entry.setLocalHeaderOffset(FOutputStream.getPosition() - FOutputStreamBeginOffset);

                    entry.FLocalFileHeader.saveToStream(FOutputStream, null);

                    doCompressionFinished(entry);
                    return;
                }
                else
                {
                    entry.setProcess(false);
                    return;
                }
            }
            // Reached only when the start handler refused a file. Its size counts as processed so
            // progress still reaches the total.
            FOverallProcessed = FOverallProcessed + entry.getFileSize();
        }
    }

    /**
     * Sums the file sizes of all non-directory entries, including ones already compressed;
     * FOverallProcessed advances against this total. Example: files of 100 and 250 bytes plus one
     * directory give 350.
     */
    public static final long calculateTotalCompressionSize(TElZipWriter pr)
    {
        long total;
        total = 0;
        for (int i = 0, stop_6 = pr.FArchiveEntries.getCount() - 1; i <= stop_6; i++)
        {
            if (!((TElZipArchiveDirectoryEntry) pr.FArchiveEntries.getItem(i)).getIsDirectory())
                total = total + ((TElZipArchiveDirectoryEntry) pr.FArchiveEntries.getItem(i)).getFileSize();
        }
        return total;
    }

    /**
     * Carries entries of the opened archive into the output without recompressing them. The list
     * is rebuilt with already compressed entries first, sorted with
     * TElZipArchiveDirectoryEntryComparer, followed by pending entries in their original order.
     * Each compressed, processed and allowed entry is then copied byte for byte from its old local
     * header offset in FWorkStream to the current output position.
     */
    public static final void copyCompressedEntries(TElZipWriter pr)
    {
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean allow = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        TSBBoolean.assign(false).fpcDeepCopy(allow);
        TElZipLocalFileHeader localHeader = new TElZipLocalFileHeader();
        ArrayList notCompressed = new ArrayList();
        ArrayList compressed = new ArrayList();
        try
        {
            for (int i = 0, stop_7 = pr.FArchiveEntries.getCount() - 1; i <= stop_7; i++)
            {
                if (((TElZipArchiveDirectoryEntry) pr.FArchiveEntries.getItem(i)).FAlreadyCompressed)
                    compressed.add_2(pr.FArchiveEntries.getItem(i));
                else
                    notCompressed.add_2(pr.FArchiveEntries.getItem(i));
            }
            TElZipArchiveDirectoryEntryComparer comparer = new TElZipArchiveDirectoryEntryComparer();
            try
            {
                Collections.sort(compressed, comparer);
            }
            finally
            {
                Object[] os = { comparer };
                SBUtils.freeAndNil(os);
                comparer = (TElZipArchiveDirectoryEntryComparer) os[0];
            }

            // already compressed entries go first, in sorted order
            pr.FArchiveEntries.clear();
            for (int i = 0, stop_8 = compressed.getCount() - 1; i <= stop_8; i++)
                pr.FArchiveEntries.add_2(compressed.getItem(i));
            for (int i = 0, stop_9 = notCompressed.getCount() - 1; i <= stop_9; i++)
                pr.FArchiveEntries.add_2(notCompressed.getItem(i));
        }
        finally
        {
            Object[] os = { notCompressed };
            SBUtils.freeAndNil(os);
            notCompressed = (ArrayList) os[0];
            Object[] os1 = { compressed };
            SBUtils.freeAndNil(os1);
            compressed = (ArrayList) os1[0];
        }
        try
        {
            for (int i = 0, stop_10 = pr.FArchiveEntries.getCount() - 1; i <= stop_10; i++)
            {
                if ( !((TElZipArchiveDirectoryEntry) pr.FArchiveEntries.getItem(i)).FAlreadyCompressed )
                    continue;
                TElZipArchiveDirectoryEntry entry = (TElZipArchiveDirectoryEntry) pr.FArchiveEntries.getItem(i);
                if ( !entry.getProcess() )
                    continue;
                pr.doCompressionStart(entry, allow);
                // An entry refused by the start handler is marked unprocessed, so
                // internalWriteEntryToCentralDir leaves it out of the directory. Its size still
                // counts toward progress.
                if ( TSBBoolean.not(allow) )
                {
                    entry.setProcess(false);
                    pr.FOverallProcessed = pr.FOverallProcessed + entry.getFileSize();
                    continue;
                }
                // A raw copy is valid only while the stored header and data still match the entry.
                // A changed entry raises "Internal error" instead of being copied.
                if (entry.localHeaderChanged() || entry.needsRecompression())
                    throw new EElZipError(124929, "Internal error");
                long pos = entry.getLocalHeaderOffset();
                long newPos = pr.FOutputStream.getPosition();
                pr.FWorkStream.seek(pos, TSBSeekOrigin.soFromBeginning);
                TElZipLocalFileHeader[] headers = new TElZipLocalFileHeader[] { localHeader };
                // The header is parsed at its old offset to learn its length and whether a data
                // descriptor follows.
                boolean headerRead = pr.FZipProcessor.processLocalHeader(pr.FWorkStream, headers);
                localHeader = headers[0];
                if (!headerRead)
                    throw new EElZipError(124934, "Invalid local file header");
                // The span to copy is the compressed size plus the header body size, read as
                // unsigned 32-bit. Example: 1000 compressed bytes and a 46-byte header body give
                // 1046. A descriptor with a 12-byte body adds 12 + 4, giving 1062.
                long compressedSize = entry.getCompressedSize() + (localHeader.getBodySize() & 0xffffffffL);
                if (localHeader.getDataDescriptorUsed())
                {
                    TElZipDataDescriptor descrHeader = new TElZipDataDescriptor();
                    try
                    {
                        // The descriptor starts right after the header and data, at pos plus the
                        // span computed so far.
                        pr.FWorkStream.seek(pos + compressedSize,
                                            TSBSeekOrigin.soFromBeginning);
                        TElZipDataDescriptor[] descriptors = new TElZipDataDescriptor[] { descrHeader };
                        boolean descriptorRead = pr.FZipProcessor.processDataDescriptor(pr.FWorkStream, descriptors);
                        descrHeader = descriptors[0];
                        if (!descriptorRead)
                            throw new EElZipError(124934, "Invalid data descriptor");
                        compressedSize = compressedSize + (descrHeader.getBodySize() & 0xffffffffL) + 4;
                    }
                    finally
                    {
                        Object[] os = { descrHeader };
                        SBUtils.freeAndNil(os);
                        descrHeader = (TElZipDataDescriptor) os[0];
                    }
                }

                // Copies the whole span from the old offset in FWorkStream to the new position in
                // the output.
                SBZipUtils.copyStreamPart(pr.FWorkStream, pos,
                                          pr.FOutputStream, newPos,
                                          compressedSize);
                // Only files report progress here; a cancel set by the handler stops the copy with
                // EElZipOperationCancelledError.
                if ((!entry.getIsDirectory()))
                {
                    pr.doProgress(entry.getFileSize(), entry.getFileSize(), cancel);
                    if (TSBBoolean.assign(cancel))
                        throw new EElZipOperationCancelledError(124968,
                                                                "Synchronous operation has been cancelled");
                    pr.FOverallProcessed = pr.FOverallProcessed + entry.getFileSize();
                }
                entry.setLocalHeaderOffset(newPos - pr.FOutputStreamBeginOffset);
                // When writing to another stream, the offset the entry had in the source archive
                // is kept in FOrigLocalHeaderOffset.
                if ( !pr.FSameArchive )
                {
                    entry.FOrigLocalHeaderOffset = pos;
                }
                // The output position is set to the end of the copied span so the next entry
                // follows directly.
                pr.FOutputStream.seek(newPos + compressedSize,
                                      TSBSeekOrigin.soFromBeginning);
                pr.doCompressionFinished(entry);
            }
        }
        finally
        {
            Object[] os = { localHeader };
            SBUtils.freeAndNil(os);
            localHeader = (TElZipLocalFileHeader) os[0];
        }
    }

    /**
     * Marks the entry as already compressed, which internalUpdateCompression and updateCompression
     * use to find the last written entry. Only with strong encryption and an encrypted directory
     * does it also zero the CRC, time and date in the local header. The sizes are zeroed too
     * unless they hold 0xFFFFFFFF, so the header written afterwards carries zeros.
     */
    public static final void adjustEntryAfterCompression(TElZipWriter pr, TElZipArchiveDirectoryEntry entry)
    {
        entry.FAlreadyCompressed = true;
        if ( !pr.getStrongEncryption() || !pr.getDirectoryEncrypted() )
            return;

        entry.FLocalFileHeader.setCRC32(0);
        entry.FLocalFileHeader.setLastModFileTime(0);
        entry.FLocalFileHeader.setLastModFileDate(0);
        // sizes of 0xFFFFFFFF are left as they are
        if ( Integer.compareUnsigned(entry.FLocalFileHeader.getCompressedSize(), 0xFFFFFFFF) < 0 )
            entry.FLocalFileHeader.setCompressedSize(0);
        if ( Integer.compareUnsigned(entry.FLocalFileHeader.getOriginalSize(), 0xFFFFFFFF) < 0 )
            entry.FLocalFileHeader.setOriginalSize(0);
    }

    /**
     * Acts only with strong encryption and an encrypted directory. It sets the
     * ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER bits, drops each extension whose type is not 1, and
     * replaces the local file name with FEntryCounter spelled in HEX_CHARS digits. It then
     * advances the counter; other modes leave both the entry and the counter untouched.
     */
    public static final void adjustEntryBeforeCompression(TElZipWriter pr, TElZipArchiveDirectoryEntry entry)
    {
        byte[] name = new byte[0];
        if ( !pr.getStrongEncryption() || !pr.getDirectoryEncrypted() )
            return;

        entry.FLocalFileHeader.setGeneralBitFlag((entry.FLocalFileHeader.getGeneralBitFlag() | SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER));

        // only extensions of type 1 are kept
        int i = 0;
        // The index advances only when an extension is kept, because a removal shifts the
        // following extensions down.
        while (entry.FLocalFileHeader.getExtensions().getExtensionCount() > i)
        {
            if (entry.FLocalFileHeader.getExtensions().getExtensions(i).getExtensionType() != 1)
                entry.FLocalFileHeader.getExtensions().removeExtension(i);
            else
                i = i + 1;
        }
        // the local file name becomes the entry counter written in hexadecimal
        int k = pr.FEntryCounter;
        int i2 = 0;
        // Digits come out least significant first, four bits each, and are reversed afterwards.
        // Example: counter 26 yields HEX_CHARS[10] then HEX_CHARS[1], reversed to HEX_CHARS[1],
        // HEX_CHARS[10]. Counter 0 yields the single byte HEX_CHARS[0].
        while (true)
        {
            name = (byte[]) ArrayHelper.resizeArray(name, new byte[i2 + 1], false, true);
            name[i2] = HEX_CHARS[k & 0xf];
            // The unsigned shift brings k to 0 even for a negative counter, so the loop ends.
            k = k >>> 4;
            if (k == 0)
                break;
            i2++;
        }
        entry.FLocalFileHeader.setFileName(SBZipUtils.reverseBuffer(name));
        // The temporary name array is passed to SBUtils.releaseArray once the header has the
        // reversed buffer.
        byte[][] released = new byte[1][];
        ArrayHelper.initByteArrays(released, 0);
        released[0] = name;
        SBUtils.releaseArray(released);
        pr.FEntryCounter = pr.FEntryCounter + 1;
    }

    /**
     * Builds the unit chain for the central directory, using the writer's algorithm and level with
     * no processing entry. A compressor is added only when the directory is compressed. A strong
     * encryption unit is appended when strong encryption and directory encryption are both on. If
     * neither applies, the list stays empty.
     */
    public static final void createCentralDirectoryCompressingUnits(TElZipWriter pr)
    {
        pr.clearProcessingUnits();
        if (pr.getDirectoryCompressed())
        {
            if ((pr.getCompressionAlgorithm() == 8) || (pr.getCompressionAlgorithm() == 9))
            {
                if (pr.getCompressionAlgorithm() == 9)
                    throw new EElZipError(124933,
                                          "Compression algorithm is not supported");
                pr.FProcessingUnits.add((byte[]) null);
                pr.FProcessingUnits.setItem(0, new TElZipDeflateCompressingUnit());
                ((TElZipDeflateCompressingUnit) pr.FProcessingUnits.getItem(0)).setOutputStream(pr.FOutputStream);
                ((TElZipDeflateCompressingUnit) pr.FProcessingUnits.getItem(0)).setProcessingEntry(null);
                ((TElZipDeflateCompressingUnit) pr.FProcessingUnits.getItem(0)).setCompressionLevel(pr.FCompressionLevel);
                ((TElZipDeflateCompressingUnit) pr.FProcessingUnits.getItem(0)).setDeflate64((pr.getCompressionAlgorithm() == 9));
            }
            else
            if (pr.getCompressionAlgorithm() == 12)
            {
                if ((pr.FCompressionLevel < 1) || (pr.FCompressionLevel > 9))
                    throw new EElZipError(124944,
                                          "Invalid compression level");
                pr.FProcessingUnits.add((byte[]) null);
                pr.FProcessingUnits.setItem(0, new TElZipBZip2CompressingUnit());
                ((TElZipBZip2CompressingUnit) pr.FProcessingUnits.getItem(0)).setOutputStream(pr.FOutputStream);
                ((TElZipBZip2CompressingUnit) pr.FProcessingUnits.getItem(0)).setProcessingEntry(null);
                ((TElZipBZip2CompressingUnit) pr.FProcessingUnits.getItem(0)).setCompressionLevel(pr.FCompressionLevel);
            }
            else
            if (pr.getCompressionAlgorithm() == 14)
            {
                // Levels 0 through 9 are accepted for the LZMA directory unit.
                if ((pr.FCompressionLevel < 0) || (pr.FCompressionLevel > 9))
                    throw new EElZipError(124944,
                                          "Invalid compression level");
                pr.FProcessingUnits.add((byte[]) null);
                pr.FProcessingUnits.setItem(0, new TElZipLzmaCompressingUnit());
                ((TElZipLzmaCompressingUnit) pr.FProcessingUnits.getItem(0)).setInputStream(pr.FCompressionStream);
                ((TElZipLzmaCompressingUnit) pr.FProcessingUnits.getItem(0)).setOutputStream(pr.FOutputStream);
                ((TElZipLzmaCompressingUnit) pr.FProcessingUnits.getItem(0)).setProcessingEntry(null);
                ((TElZipLzmaCompressingUnit) pr.FProcessingUnits.getItem(0)).setCompressionLevel(pr.FCompressionLevel);
            }
            else
                throw new EElZipError(124933,
                                      "Compression algorithm is not supported");
        }
        if ((pr.getStrongEncryption()) && (pr.getDirectoryEncrypted()))
        {
            // add returns the new slot index: 1 after a compressor, otherwise 0.
            int i = pr.FProcessingUnits.add((byte[]) null);

            pr.FProcessingUnits.setItem(i, new TElZipStrongEncryptionEncryptingUnit());

            ((TElZipStrongEncryptionEncryptingUnit) pr.FProcessingUnits.getItem(i)).setOutputStream(pr.FOutputStream);
            ((TElZipStrongEncryptionEncryptingUnit) pr.FProcessingUnits.getItem(i)).setProcessingEntry(null);
            ((TElZipStrongEncryptionEncryptingUnit) pr.FProcessingUnits.getItem(i)).setPassword(pr.FPassword);
            ((TElZipStrongEncryptionEncryptingUnit) pr.FProcessingUnits.getItem(i)).setEncryptionAlgorithm(pr.getStrongEncryptionInfo().getEncryptionAlgorithm());
            ((TElZipStrongEncryptionEncryptingUnit) pr.FProcessingUnits.getItem(i)).setEncryptionKeySize(pr.getStrongEncryptionInfo().getKeyLength());
            ((TElZipStrongEncryptionEncryptingUnit) pr.FProcessingUnits.getItem(i)).setUseTripleDES(pr.getStrongEncryptionInfo().getUse3DES());
            ((TElZipStrongEncryptionEncryptingUnit) pr.FProcessingUnits.getItem(i)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(pr, "processingUnitPasswordNeeded",
                    new Class[] { DestructibleObject.class, DestructibleObject.class, TSBString.class, TSBBoolean.class }));
            // A compressor in front is redirected into the encryptor, so only the last unit writes
            // to the output.
            if (i > 0)
            {
                // the previous unit feeds the encrypting unit instead of the output stream
                ((TElZipProcessingUnit) pr.FProcessingUnits.getItem(i-1)).setOutputStream((TElStream) null);
                ((TElZipProcessingUnit) pr.FProcessingUnits.getItem(i-1)).setOutputProcessingUnit((TElZipProcessingUnit) pr.FProcessingUnits.getItem(i));
            }
        }
        for (int i = 0, stop_8 = pr.FProcessingUnits.getCount() - 1; i <= stop_8; i++)
        {
            ((TElZipProcessingUnit) pr.FProcessingUnits.getItem(i)).setCryptoProviderManager(pr.FCryptoProviderManager);
            ((TElZipProcessingUnit) pr.FProcessingUnits.getItem(i)).initializeProcessing();
        }
    }

    /**
     * Writes one central header through centralDirectoryWrite. Unprocessed entries, entries with
     * an unprocessed parent and directories without a name are skipped, as in
     * internalCompressEntry. save(null) gives no stream, so the bytes reach the output only
     * through the attached OnWrite event.
     */
    public static final void internalWriteEntryToCentralDir(TElZipWriter writer, TElZipArchiveDirectoryEntry entry)
    {
        if ( !entry.getProcess() )
            return;
        if ( entry.getParent() != null )
            if ( !entry.getParent().getProcess() )
                return;
        if ((!entry.getIsDirectory()))
        {
            entry.FCentralFileHeader.setOnWrite(new TSBZipWriteEvent(writer, "centralDirectoryWrite",
                    new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class }));
        }
        else
        if ( (entry.getFileName() != null) && (entry.getFileName().length() > 0) )
            entry.FCentralFileHeader.setOnWrite(new TSBZipWriteEvent(writer, "centralDirectoryWrite",
                    new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class }));
        else
            return;
        entry.FCentralFileHeader.save(null);
    }

    /**
     * Removes each entry whose path matches mask, through its parent, with case handling set by
     * FCaseSensitiveFilenames. The index advances only on a non-match, so after a removal the same
     * index is checked again.
     */
    public final void remove(String mask)
    {
        int i = 0;
        while (FArchiveEntries.getCount() > i)
        {
            TElZipArchiveDirectoryEntry item = (TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i);
            if ((SBStrUtils.pathMatchesMask(item.getPath(), mask, FCaseSensitiveFilenames)))
                item.getParent().removeEntry(item);
            else
                i++;
        }
    }

    @Override
    public String getMimeType()
    {
        return super.getMimeType();
    }

    /**
     * Stores the mime type. For a new, opened archive it also creates or updates the stored
     * "mimetype" entry. Creating it fails with error 124958 once the directory holds any entry,
     * because it must come first; an existing entry only gets new data.
     */
    public final void setMimeType(String value)
    {
        TElZipArchiveDirectoryEntry ent;
        FMimeType = value;
        if ( !FNewArchive || !FOpened )
            return;
        ent = getDirectory().entryWithName("mimetype");
        if (ent == null)
        {
            if (getDirectory().getEntriesCount() > 0)
                throw new EElZipError(124958,
                                      "Cannot add mimetype entry : it should be the first item in archive");
            ent = getDirectory().addNewEntry("mimetype");
            ent.setIsDirectory(false);
            ent.setCompressionMethod(0);
            ent.setInputData(SBStrUtils.strToUTF8(FMimeType));
        }
        else
            ent.setInputData(SBStrUtils.strToUTF8(FMimeType));
    }

    /**
     * Continues an incremental write after more entries were added. The loop walks back from the
     * end, stops at the last compressed entry and adds the file sizes it passes to FOverallTotal,
     * which counted only entries present at the start. Example: two new files of 10 and 20 bytes
     * raise the total by 30. Those entries are then compressed.
     */
    public final void updateCompression()
    {
        if (!FCompressing)
            throw new EElZipError(124955, "Invalid method sequence");
        for (int i = FArchiveEntries.getCount() - 1; i >= 0; i--)
            if (((TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i)).FAlreadyCompressed)
                break;
            else
                if (!((TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i)).getIsDirectory())
                    FOverallTotal = FOverallTotal + ((TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i)).getFileSize();
        internalUpdateCompression();
    }

    /**
     * Writes the central headers and then the end record, with a Zip64 end record and locator
     * before it when needed. A compressed or encrypted directory passes through units that are
     * finalized before the size is measured. A count, size or offset too big for the classic
     * fields is stored there as an all-ones value, and the Zip64 records hold the full number.
     */
    public final void writeCentralDirectory()
    {
        // The directory start is an absolute stream position; it becomes relative to
        // FOutputStreamBeginOffset only after the size is measured.
        long dirOffset = FOutputStream.getPosition();
        FCentralDirUncompressedSize = 0;
        if (getDirectoryEncrypted() || getDirectoryCompressed())
            createCentralDirectoryCompressingUnits(this);
        for (int i = 0, stop_12 = FArchiveEntries.getCount() - 1; i <= stop_12; i++)
            internalWriteEntryToCentralDir(this, (TElZipArchiveDirectoryEntry) FArchiveEntries.getItem(i));
        if (getDirectoryEncrypted() || getDirectoryCompressed())
        {
            for (int i = 0, stop_13 = FProcessingUnits.getCount() - 1; i <= stop_13; i++)
                ((TElZipProcessingUnit) FProcessingUnits.getItem(i)).finalizeProcessing();
            clearProcessingUnits();
        }
        TElZipEndOfCentralDirectory header = new TElZipEndOfCentralDirectory();
        try
        {
            long entries = calculateEntries(getDirectory());
            // The size is the bytes actually written, so for a transformed directory it is the
            // compressed or encrypted length, while FCentralDirUncompressedSize keeps the plain
            // length.
            long centralDirectorySize = FOutputStream.getPosition() - dirOffset;
            dirOffset -= FOutputStreamBeginOffset;
            header.setDiskNumber(0);
            header.setCentralDirStartDisk(0);
            boolean useZip64 = getDirectoryEncrypted() || getDirectoryCompressed();
            // counts, sizes and offsets are compared as unsigned values
            if (Long.compareUnsigned(entries, 65535L) < 0)
            {
                header.setEntriesOnDiskCount((int) entries);
                header.setEntriesCount((int) entries);
            }
            else
            {
                // Example: 70000 entries do not fit, so both classic counts become 65535 and the
                // Zip64 record carries 70000.
                header.setEntriesOnDiskCount(65535);
                header.setEntriesCount(65535);
                useZip64 = true;
            }
            if (Long.compareUnsigned(centralDirectorySize, 0xFFFFFFFFL) < 0)
                header.setCentralDirSize((int) centralDirectorySize);
            else
            {
                // -1 sets all 32 bits, the 0xFFFFFFFF value that the comparison above excludes.
                header.setCentralDirSize(-1);
                useZip64 = true;
            }
            if (Long.compareUnsigned(dirOffset, 0xFFFFFFFFL) < 0)
                header.setCentralDirOffset((int) dirOffset);
            else
            {
                header.setCentralDirOffset(-1);
                useZip64 = true;
            }
            // A transformed directory always uses Zip64. Its classic record shows 65535 total
            // entries and 0 on the disk, whatever the real count.
            if (getDirectoryEncrypted() || getDirectoryCompressed())
            {
                header.setEntriesCount(65535);
                header.setEntriesOnDiskCount(0);
            }
            // The archive comment goes into the classic record only; internalCompress may have
            // replaced it beforehand.
            header.setComment(SBUtils.bytesOfString(FArchiveComment));
            if ( useZip64 )
            {
                // The Zip64 record starts at the current position, after the directory, and the
                // locator stores this relative offset.
                long eocd64Offset = FOutputStream.getPosition() - FOutputStreamBeginOffset;
                TElZip64EndOfCentralDirectory header64 = new TElZip64EndOfCentralDirectory();
                TElZip64EndOfCentralDirectoryLocator header64loc = new TElZip64EndOfCentralDirectoryLocator();
                try
                {
                    // Structure version 2 with version 62 describes a transformed directory,
                    // including its method, both sizes and the strong encryption settings.
                    // Otherwise version 1 with 45 is written.
                    if (getDirectoryCompressed() || getDirectoryEncrypted())
                    {
                        header64.setStructureVersion(2);
                        header64.setVersionMadeBy(62);
                        header64.setVersionToExtract(62);
                        header64.setCompressionMethod(getCompressionAlgorithm());
                        header64.setCompressedSize(centralDirectorySize);
                        header64.setOriginalSize(FCentralDirUncompressedSize);
                        header64.setEncryptionAlgorithm(getStrongEncryptionInfo().getEncryptionAlgorithm());
                        header64.setKeyLength(getStrongEncryptionInfo().getKeyLength());
                        if (!getStrongEncryptionInfo().getUse3DES())
                            header64.setEncryptionFlags(1);
                        else
                            header64.setEncryptionFlags(0x4001);
                        header64.setHashAlgortihm(0);
                    }
                    else
                    {
                        header64.setStructureVersion(1);
                        header64.setVersionMadeBy(45);
                        header64.setVersionToExtract(45);
                    }
                    header64.setDiskNumber(0);
                    header64.setCentralDirStartDisk(0);
                    header64.setEntriesCount(entries);
                    header64.setEntriesOnDiskCount(entries);
                    header64.setCentralDirOffset(dirOffset);
                    header64.setCentralDirSize(centralDirectorySize);

                    header64loc.setDiskNumber(0);
                    header64loc.setOffset(eocd64Offset);
                    header64loc.setTotalDiskCount(1);
                    // The Zip64 record and its locator come before the classic record, which is
                    // saved after this block.
                    header64.saveToStream(FOutputStream, null);
                    header64loc.saveToStream(FOutputStream, null);
                }
                finally
                {
                    Object[] os = { header64 };
                    SBUtils.freeAndNil(os);
                    header64 = (TElZip64EndOfCentralDirectory) os[0];
                    Object[] os1 = { header64loc };
                    SBUtils.freeAndNil(os1);
                    header64loc = (TElZip64EndOfCentralDirectoryLocator) os1[0];
                }
            }
            header.saveToStream(FOutputStream, null);
        }
        finally
        {
            Object[] os = { header };
            SBUtils.freeAndNil(os);
            header = (TElZipEndOfCentralDirectory) os[0];
        }
    }

    public int getCompressionAlgorithm()
    {
        return FCompressionAlgorithm;
    }

    /**
     * Not checked here. internalBeginCompression rejects unsupported values at write time, and
     * setupAddedFileEntry copies the value into each entry added afterwards.
     */
    public void setCompressionAlgorithm(int value)
    {
        FCompressionAlgorithm = value;
    }

    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    /**
     * Checked only when BZip2 or LZMA units are built, against 1..9 for entries and 0..9 for an
     * LZMA directory.
     */
    public void setCompressionLevel(int value)
    {
        FCompressionLevel = value;
    }

    /**
     * Only stores the flag. It takes effect when the directory is written, and together with
     * strong encryption it turns on local header masking.
     */
    @Override
    public void setDirectoryCompressed(boolean value)
    {
        FDirectoryCompressed = value;
    }

    @Override
    public void setDirectoryEncrypted(boolean value)
    {
        FDirectoryEncrypted = value;
    }

    public boolean getEncrypt()
    {
        return FEncrypt;
    }

    public void setEncrypt(boolean value)
    {
        FEncrypt = value;
    }

    public boolean getNewArchive()
    {
        return FNewArchive;
    }

    public TSBZipCompressionFinishedEvent getOnCompressionFinished()
    {
        TSBZipCompressionFinishedEvent result = new TSBZipCompressionFinishedEvent();
        FOnCompressionFinished.fpcDeepCopy(result);
        return result;
    }

    public void setOnCompressionFinished(TSBZipCompressionFinishedEvent value)
    {
        value.fpcDeepCopy(FOnCompressionFinished);
    }

    public TSBZipCompressionStartEvent getOnCompressionStart()
    {
        TSBZipCompressionStartEvent result = new TSBZipCompressionStartEvent();
        FOnCompressionStart.fpcDeepCopy(result);
        return result;
    }

    public void setOnCompressionStart(TSBZipCompressionStartEvent value)
    {
        value.fpcDeepCopy(FOnCompressionStart);
    }

    public TSBZipCompressionStreamNeededEvent getOnCompressionStreamNeeded()
    {
        TSBZipCompressionStreamNeededEvent result = new TSBZipCompressionStreamNeededEvent();
        FOnCompressionStreamNeeded.fpcDeepCopy(result);
        return result;
    }

    public void setOnCompressionStreamNeeded(TSBZipCompressionStreamNeededEvent value)
    {
        value.fpcDeepCopy(FOnCompressionStreamNeeded);
    }

    public TSBArcReplaceMode getReplaceMode()
    {
        return FReplaceMode;
    }

    public void setReplaceMode(TSBArcReplaceMode value)
    {
        FReplaceMode = value;
    }

    public boolean getStrongEncryption()
    {
        return FStrongEncryption;
    }

    public void setStrongEncryption(boolean value)
    {
        FStrongEncryption = value;
    }

    public TElZipStrongEncryptionInfo getStrongEncryptionInfo()
    {
        return FStrongEncryptionInfo;
    }

    public boolean getUseUTF8Filenames()
    {
        return FUseUTF8Filenames;
    }

    public void setUseUTF8Filenames(boolean value)
    {
        FUseUTF8Filenames = value;
    }

    public int getWinZipAesKeySize()
    {
        return FWinZipAesKeySize;
    }

    public void setWinZipAesKeySize(int value)
    {
        FWinZipAesKeySize = value;
    }

    public boolean getWinZipEncryption()
    {
        return FWinZipEncryption;
    }

    public void setWinZipEncryption(boolean value)
    {
        FWinZipEncryption = value;
    }

    public final void addDirContents(
                                    String path,
                                    String fileName)
    {
        addDirContents(getDirectory(), path, fileName);
    }

    public final TElZipArchiveDirectoryEntry add(
                                            String path,
                                            TSBZipAddEntryResultRef result)
    {
        return add(getDirectory(), path, result);
    }

    public final TElZipArchiveDirectoryEntry add(
                                            String path)
    {
        return add(getDirectory(), path);
    }

    /**
     * Uses "*.*" as the file mask.
     */
    public final void addDirContents(
                                    String path)
    {
        addDirContents(getDirectory(), path, "*.*");
    }

    public final void addDirContents(TElZipArchiveDirectoryEntry entry, String path)
    {
        addDirContents(entry, path, "*.*");
    }

    /**
     * Adds a directory entry under parentEntry, or under the root when null. The trimmed name gets
     * a trailing backslash before addEntry. The time is the current local or UTC time, as
     * SBArcBase.getUseUTCTimeInNewEntries() selects.
     */
    public final TElZipArchiveDirectoryEntry makeDir(TElZipArchiveDirectoryEntry parentEntry, String name)
    {
        TElZipArchiveDirectoryEntry ent, entry;

        if ( parentEntry == null )
            entry = getDirectory();
        else
            entry = parentEntry;
        String[] dirName = new String[1];
        ArrayHelper.initStrings(dirName, 0);
        dirName[0] = "";
        ArrayHelper.concatStrings(SBStrUtils.pathTrim(name), "\\", dirName);
        ent = entry.addEntry(dirName[0]);
        if (!SBArcBase.getUseUTCTimeInNewEntries())
            ent.getAttributes().setModTime(SBDateUtils.dateTimeNow());
        else
            ent.getAttributes().setModTime(SBDateUtils.dateTimeUtcNow());
        return ent;
    }

    public final TElZipArchiveDirectoryEntry makeDir(String dirName)
    {
        TElZipArchiveDirectoryEntry result = makeDir(getDirectory(), dirName);
        return result;
    }

    public final TElZipArchiveDirectoryEntry add(TElStream inputStream)
    {
        TElZipArchiveDirectoryEntry result = add(getDirectory(), inputStream, "");
        return result;
    }

    public final TElZipArchiveDirectoryEntry add(
                                            TElStream inputStream,
                                            String name)
    {
        TElZipArchiveDirectoryEntry result = add(getDirectory(), inputStream, name);
        return result;
    }

    public final TElZipArchiveDirectoryEntry add(
                                        byte[] data, int dataOffset, int dataLength,
                                        String name)
    {
        TElZipArchiveDirectoryEntry result = add(getDirectory(), data, dataOffset, dataLength, name);
        return result;
    }

    /**
     * Copies the writer's current compression and encryption settings into a newly added file
     * entry; a later writer change does not alter the values stored in earlier entries. With
     * Encrypt and StrongEncryption both on, the entry gets strong encryption info assigned from
     * the writer's. With WinZip encryption, the entry gets version 2 and the writer's key size.
     */
    public final void setupAddedFileEntry(TElZipArchiveDirectoryEntry entry)
    {
        entry.setCompressionMethod(FCompressionAlgorithm);
        entry.setCompressionLevel(FCompressionLevel);
        entry.setEncrypted(getEncrypt());
        entry.setStrongEncryption(getStrongEncryption());
        entry.setWinZipEncryption(getWinZipEncryption());
        if ((getEncrypt()) && (getStrongEncryption()))
        {
            entry.setStrongEncryptionInfoLoaded(true);
            // Changes the writer's own info object, so password use without certificates stays set
            // for later entries too.
            getStrongEncryptionInfo().setUsePassword(true);
            getStrongEncryptionInfo().setUseCertificates(false);
            entry.getStrongEncryptionInfo().assign(FStrongEncryptionInfo);
        }
        if (getWinZipEncryption())
        {
            entry.setWinZipEncryptionVersion(2);
            entry.setWinZipAesKeySize(getWinZipAesKeySize());
        }
        entry.updateInternalFileData();
    }

    /**
     * Finishes an incremental write. It compresses entries still pending, writes the central
     * directory, truncates, and frees the output only if it was opened here for a separate file.
     * It then clears FOutputStream and FCompressing, and raises "Invalid method sequence" when no
     * write is running.
     */
    public final void endCompression()
    {
        if ( !FCompressing )
            throw new EElZipError(124955,
                                  "Invalid method sequence");
        internalUpdateCompression();
        internalFinishCompression();
        if ((FOwnOutputStream) && (!FSameArchive))
        {
            Object[] os = { FOutputStream };
            SBUtils.freeAndNil(os);
            FOutputStream = (TElStream) os[0];
        }
        FOutputStream = (TElStream) null;
        FCompressing = false;
    }

    /**
     * Rewrites the opened archive in place.
     */
    public void compress()
    {
        compress((TElStream) null);
    }

    /**
     * Single-pass write to a new file, or in place when the name is empty. For a file it asks
     * about an existing target and opens the stream the same way as beginCompression(String). The
     * finally clears FCompressing and frees the output of any separate file, even when the write
     * fails.
     */
    public void compress(String baseDirectory)
    {
        TSBInteger res = new TSBInteger();

        // the counter is ticked unless the time length equals 1
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
            SBArcBase.tickCounter();

        TSBInteger.assign(0).fpcDeepCopy(res);
        TElCustomFileSystemAdapter adapter;
        adapter = currentFSAdapter();
        if (FCompressing)
            throw new EElZipError(124955,
                                  "Invalid method sequence");
        if ((baseDirectory == null) || (baseDirectory.length() == 0))
        {
            if ( !FOpened )
                throw new EElZipFatalError(124952,
                                           "Archive is not opened");
            FSameArchive = true;
            FOutputStream = FWorkStream;
        }
        else
        {
            FSameArchive = false;
            if (adapter.fileExists(baseDirectory))
            {
                doUserActionNeeded(4100,
                                   "File already exists", null,
                                   baseDirectory, res);
                if (TSBInteger.equal(res, 4098))
                    throw new EElZipFatalError(124946,
                                               "File already exists");
                else
                if (TSBInteger.not_equal(res, 4097))
                    throw new EElZipFatalError(124945,
                                               "Invalid action requested");
            }
            TElVFSOutputFileStream streamObj = new TElVFSOutputFileStream();
            int retCode;
            try
            {
                retCode = adapter.getFileStream(baseDirectory, 4,
                                                FFileShareMode, streamObj);
                FOutputStream = streamObj.Stream;
            }
            finally
            {
                Object[] os = { streamObj };
                SBUtils.freeAndNil(os);
                streamObj = (TElVFSOutputFileStream) os[0];
            }
            if (retCode != 0)
                SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, retCode,
                                                         baseDirectory);
            FOwnOutputStream = true;
        }
        FCompressing = true;
        try
        {
            internalCompress();
        }
        finally
        {
            FCompressing = false;
            if ( !FSameArchive )
            {
                Object[] os = { FOutputStream };
                SBUtils.freeAndNil(os);
                FOutputStream = (TElStream) os[0];
            }
        }
    }

    /**
     * Single-pass write to a caller stream, or in place when the stream is null or is FWorkStream
     * itself. The caller's stream is not freed; only the reference is dropped in finally.
     */
    public void compress(TElStream baseStream)
    {
        // the counter is ticked unless the time length equals 1
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
            SBArcBase.tickCounter();
        if ( FCompressing )
            throw new EElZipError(124955,
                                  "Invalid method sequence");
        if ( (baseStream == null) || (baseStream == FWorkStream) )
        {
            if ( !FOpened )
                throw new EElZipFatalError(124952,
                                           "Archive is not opened");
            FSameArchive = true;
            FOutputStream = FWorkStream;
        }
        else
        {
            FSameArchive = false;
            FOutputStream = baseStream;
            FOwnOutputStream = false;
        }
        FCompressing = true;
        try
        {
            internalCompress();
        }
        finally
        {
            FCompressing = false;
            FOutputStream = (TElStream) null;
        }
    }

    /**
     * The result code is discarded.
     */
    public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry entry, String path)
    {
        return add(entry, path, new TSBZipAddEntryResultRef());
    }

    /**
     * Adds from the file system a single file, a directory tree, or the files matching a mask. A
     * mask adds the matching contents of its base directory straight into parentEntry. A plain
     * file path becomes one file entry. A plain directory path becomes a directory entry filled by
     * recursive calls. FReplaceMode resolves name clashes, and result reports added, replaced,
     * updated or skipped.
     */
    public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry entry, String path, TSBZipAddEntryResultRef result)
    {
        TElZipArchiveDirectoryEntry newEntry = null;
        TSBInteger action = new TSBInteger();
        TElVFSEntryInformation entryInfo;
        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        result.value = SBArcZip.aerSkipped;
        TElZipArchiveDirectoryEntry parentEntry;

        if ( entry != null )
            parentEntry = entry;
        else
            parentEntry = getDirectory();
        if (!parentEntry.getIsDirectory())
            throw new EElZipFatalError(124954,
                                       "Parent is not a directory");
        String sourcePath;
        int addingMode;
        // Mask state is kept in fields so that recursive calls filter with it; only a call whose
        // own path is a mask clears it in finally.
        if ((SBStrUtils.isFileMask(path)))
        {
            FFileMask = SBStrUtils.sbExtractFileName(path);
            FDirectoryMask = SBStrUtils.sbExtractFilePath(path);
            sourcePath = SBStrUtils.extractPathFromMask(path);
            // A mask with no directory part searches the current directory ".".
            if ((sourcePath == null) || (sourcePath.length() == 0))
                sourcePath = ".";
            addingMode = 1;
        }
        else
        {
            sourcePath = SBStrUtils.pathTrim(path);
            addingMode = 0;
        }

        String newName = "";
        try
        {
            if ( !adapter.directoryExists(sourcePath) )
            {
                if (!adapter.fileExists(sourcePath))
                    throw new EElZipError(124936,
                                          "Invalid path");
                // The masks filter files reached through recursion; a file failing either mask is
                // ignored and null is returned.
                if ((FFileMask != null) && (FFileMask.length() > 0)
                        && !adapter.nameMatchesMask(sourcePath, FFileMask))
                    return null;
                if ((FDirectoryMask != null) && (FDirectoryMask.length() > 0)
                        && !adapter.nameMatchesMask(SBStrUtils.sbExtractFilePath(sourcePath), FDirectoryMask))
                    return null;
                newName = SBStrUtils.pathLastComponent(sourcePath);
                newEntry = parentEntry.entryWithName(newName);
                if (newEntry != null)
                {
                    // Replace mode by ordinal: 0 replaces, 1 keeps the existing entry, 2 replaces
                    // only when the file on disk is newer, and any other value asks the user.
                    if (FReplaceMode.fpcOrdinal() == 0)
                    {
                        result.value = SBArcZip.aerReplaced;
                    }
                    else
                    if (FReplaceMode.fpcOrdinal() == 1)
                    {
                        result.value = SBArcZip.aerSkipped;
                        return newEntry;
                    }
                    else
                    if (FReplaceMode.fpcOrdinal() == 2)
                    {
                        boolean newer;
                        entryInfo = new TElVFSEntryInformation();
                        try
                        {
                            if (adapter.getEntryInformation(sourcePath, entryInfo) != 0)
                                throw new EElZipError(124936,
                                                      "Invalid path");
                            // Newer means the archived time is earlier than the file's
                            // modification time; equal times count as not newer, so the entry is
                            // kept.
                            newer = newEntry.getAttributes().getModTime().compareTo(entryInfo.getDateModified()) < 0;
                            if (!newer)
                                result.value = SBArcZip.aerSkipped;
                        }
                        finally
                        {
                            Object[] os = { entryInfo };
                            SBUtils.freeAndNil(os);
                            entryInfo = (TElVFSEntryInformation) os[0];
                        }
                        if (!newer)
                            return newEntry;
                        result.value = SBArcZip.aerUpdated;
                    }
                    else
                    {
                        // The answer starts as 4097, which skips. 4098 aborts with an error, 4099
                        // replaces, and anything else is an invalid action.
                        TSBInteger.assign(4097).fpcDeepCopy(action);
                        doUserActionNeeded(4103,
                                           "File is already in archive",
                                           newEntry, sourcePath,
                                           action);
                        if (TSBInteger.equal(action, 4098))
                            throw new EElZipFatalError(124953,
                                                       "File is already in archive");
                        if (TSBInteger.equal(action, 4097))
                        {
                            result.value = SBArcZip.aerSkipped;
                            return newEntry;
                        }
                        if (!TSBInteger.equal(action, 4099))
                            throw new EElZipFatalError(124945,
                                                       "Invalid action requested");
                        result.value = SBArcZip.aerReplaced;
                    }
                    // Each branch that does not return comes here, so the old entry is removed
                    // before the new one is added under the same name.
                    parentEntry.removeEntry(newEntry);
                }
                else
                    result.value = SBArcZip.aerAdded;
                entryInfo = new TElVFSEntryInformation();
                try
                {
                    if (adapter.getEntryInformation(sourcePath, entryInfo) != 0)
                        throw new EElZipError(124936,
                                              "Invalid path");
                    newEntry = parentEntry.addNewEntry(newName);
                    newEntry.setIsDirectory(false);
                    // Attributes take the low byte of the adapter's value, and size and time come
                    // from the adapter. internalBeginCompression measures the size again from the
                    // stream.
                    newEntry.setFileAttributesCompatibility((byte) 0);
                    newEntry.getAttributes().setRawAttributes((byte) (entryInfo.getAttributes() & 0xff));
                    newEntry.getAttributes().setDirectory(false);
                    newEntry.getAttributes().setModTime(entryInfo.getDateModified());
                    newEntry.setFileSize(entryInfo.getSize());
                }
                finally
                {
                    Object[] os = { entryInfo };
                    SBUtils.freeAndNil(os);
                    entryInfo = (TElVFSEntryInformation) os[0];
                }
                // doCompressionStreamNeeded opens this path when the entry is compressed.
                newEntry.setInputPath(sourcePath);
                setupAddedFileEntry(newEntry);
                return newEntry;
            }

            TElZipArchiveDirectoryEntry dirEntry;
            if (addingMode == 0)
            {
                // A plain directory path is also filtered by the directory mask when an outer mask
                // call set one.
                if ((FDirectoryMask != null) && (FDirectoryMask.length() > 0)
                        && !adapter.nameMatchesMask(sourcePath, FDirectoryMask))
                    return null;
                newName = SBStrUtils.pathLastComponent(sourcePath);
                TElZipArchiveDirectoryEntry existingEntry = parentEntry.entryWithName(newName);
                if (existingEntry == null)
                    result.value = SBArcZip.aerAdded;
                else
                if (FReplaceMode.fpcOrdinal() == 0)
                {
                    parentEntry.removeEntry(existingEntry);
                    result.value = SBArcZip.aerReplaced;
                }
                else
                if (FReplaceMode.fpcOrdinal() == 1)
                {
                    result.value = SBArcZip.aerSkipped;
                    return existingEntry;
                }
                else
                if (FReplaceMode.fpcOrdinal() == 2)
                {
                    boolean newer;
                    entryInfo = new TElVFSEntryInformation();
                    try
                    {
                        if (adapter.getEntryInformation(sourcePath, entryInfo) != 0)
                            throw new EElZipError(124936,
                                                  "Invalid path");
                        newer = existingEntry.getAttributes().getModTime().compareTo(entryInfo.getDateModified()) < 0;
                        if (!newer)
                            result.value = SBArcZip.aerSkipped;
                    }
                    finally
                    {
                        Object[] os = { entryInfo };
                        SBUtils.freeAndNil(os);
                        entryInfo = (TElVFSEntryInformation) os[0];
                    }
                    if (!newer)
                        return existingEntry;
                    result.value = SBArcZip.aerUpdated;
                    parentEntry.removeEntry(existingEntry);
                }
                else
                {
                    TSBInteger.assign(4097).fpcDeepCopy(action);
                    doUserActionNeeded(4103,
                                       "File is already in archive",
                                       existingEntry, sourcePath,
                                       action);
                    if (TSBInteger.equal(action, 4098))
                        throw new EElZipFatalError(124953,
                                                   "File is already in archive");
                    if (TSBInteger.equal(action, 4097))
                    {
                        result.value = SBArcZip.aerSkipped;
                        return existingEntry;
                    }
                    if (!TSBInteger.equal(action, 4099))
                        throw new EElZipFatalError(124945,
                                                   "Invalid action requested");
                    result.value = SBArcZip.aerReplaced;
                    parentEntry.removeEntry(existingEntry);
                }
                entryInfo = new TElVFSEntryInformation();
                try
                {
                    if (adapter.getEntryInformation(sourcePath, entryInfo) != 0)
                        throw new EElZipError(124936,
                                              "Invalid path");
                    dirEntry = parentEntry.addNewEntry(SBStrUtils.pathLastComponent(sourcePath));
                    dirEntry.setIsDirectory(true);
                    dirEntry.setCompressionMethod(0);
                    dirEntry.setFileAttributesCompatibility((byte) 0);
                    dirEntry.getAttributes().setRawAttributes((byte) (entryInfo.getAttributes() & 0xff));
                    dirEntry.getAttributes().setDirectory(true);
                    dirEntry.getAttributes().setModTime(entryInfo.getDateModified());
                }
                finally
                {
                    Object[] os = { entryInfo };
                    SBUtils.freeAndNil(os);
                    entryInfo = (TElVFSEntryInformation) os[0];
                }
            }
            else
            {
                // In mask mode, matches are added straight into parentEntry with no directory
                // entry of their own.
                dirEntry = parentEntry;
                newName = "";
            }

            TElVFSEntryInformationList foundFiles = new TElVFSEntryInformationList();
            // Lists every child without recursion; subdirectories are handled by the recursive
            // add, which lists them in turn.
            if (adapter.enumDirectoryEntries(sourcePath, "*", false, foundFiles) != 0)
                throw new EElZipError(124936,
                                      "Invalid path");
            boolean anyAdded = false;
            try
            {
                // A child that is not of type 1, or any child when no mask is set, is always
                // passed to add. A null result, meaning filtered out, does not count as added.
                for (int i = 0, stop_15 = foundFiles.getCount() - 1; i <= stop_15; i++)
                {
                    // with a file mask, only matching files (type 1) are added
                    if (((FFileMask == null) || (FFileMask.length() <= 0)
                            || (foundFiles.getItem(i).getFileType().fpcOrdinal() != 1)
                            || adapter.nameMatchesMask(foundFiles.getItem(i).getName(), FFileMask))
                        && (add(dirEntry, SBStrUtils.pathConcatenate(sourcePath, foundFiles.getItem(i).getName())) != null))
                        anyAdded = true;
                }
            }
            finally
            {
                Object[] os = { foundFiles };
                SBUtils.freeAndNil(os);
                foundFiles = (TElVFSEntryInformationList) os[0];
            }
            // Without a file mask, the directory entry is returned even when it is empty.
            if ((FFileMask == null) || (FFileMask.length() <= 0))
                return dirEntry;
            if (anyAdded)
            {
                result.value = SBArcZip.aerAdded;
                return dirEntry;
            }
            // With a file mask and no match, the directory entry is removed and null returned, so
            // directories without matching files are left out.
            parentEntry.removeEntry(dirEntry);
            result.value = SBArcZip.aerSkipped;
            return null;
        }
        finally
        {
            if ((SBStrUtils.isFileMask(path)))
            {
                FFileMask = "";
                FDirectoryMask = "";
            }
            String[] releasedPath = new String[1];
            ArrayHelper.initStrings(releasedPath, 0);
            releasedPath[0] = sourcePath;
            SBUtils.releaseString(releasedPath);
            String[] releasedName = new String[1];
            ArrayHelper.initStrings(releasedName, 0);
            releasedName[0] = newName;
            SBUtils.releaseString(releasedName);
        }
    }

    public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry entry, TElStream inputStream)
    {
        TElZipArchiveDirectoryEntry result = add(entry, inputStream, "");
        return result;
    }

    /**
     * Adds a file entry fed from a caller stream. Without a name, it is called "entry" followed by
     * the parent's entry count, read after the new entry was added. The recorded size is the
     * stream length, and internalBeginCompression measures it again from the stream's position.
     */
    public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry entry, TElStream inputStream, String name)
    {
        TElZipArchiveDirectoryEntry newEntry;
        // The placeholder name "entry" is replaced just below.
        newEntry = entry.addNewEntry("entry");
        if (!SBStrUtils.stringIsEmpty(name))
            newEntry.setFileName(name);
        else
        {
            String[] entryName = new String[1];
            ArrayHelper.initStrings(entryName, 0);
            entryName[0] = "";
            ArrayHelper.concatStrings("entry", SBStrUtils.intToStr(entry.getEntriesCount()), entryName);
            newEntry.setFileName(entryName[0]);
        }
        newEntry.setIsDirectory(false);
        newEntry.setCompressionMethod(getCompressionAlgorithm());
        newEntry.setFileAttributesCompatibility((byte) 0);
        newEntry.getAttributes().setRawAttributes((byte) 0);
        if (!SBArcBase.getUseUTCTimeInNewEntries())
            newEntry.getAttributes().setModTime(SBDateUtils.dateTimeNow());
        else
            newEntry.getAttributes().setModTime(SBDateUtils.dateTimeUtcNow());
        newEntry.setFileSize(inputStream.getLength());
        newEntry.setInputStream(inputStream);
        setupAddedFileEntry(newEntry);
        return newEntry;
    }

    /**
     * Like the stream form, but the entry takes its data from the array that
     * SBBufferUtils.cloneArray returns for the given slice, and its size is that array's length,
     * or 0 when null.
     */
    public final TElZipArchiveDirectoryEntry add(
                                        TElZipArchiveDirectoryEntry entry,
                                        byte[] data, int dataOffset, int dataLength,
                                        String name)
    {
        byte[] dataCopy = SBBufferUtils.cloneArray(data, dataOffset, dataLength);
        TElZipArchiveDirectoryEntry newEntry = entry.addNewEntry("entry");
        if (!SBStrUtils.stringIsEmpty(name))
            newEntry.setFileName(name);
        else
        {
            String[] entryName = new String[1];
            ArrayHelper.initStrings(entryName, 0);
            entryName[0] = "";
            ArrayHelper.concatStrings("entry", SBStrUtils.intToStr(entry.getEntriesCount()), entryName);
            newEntry.setFileName(entryName[0]);
        }
        newEntry.setIsDirectory(false);
        newEntry.setCompressionMethod(getCompressionAlgorithm());
        newEntry.setFileAttributesCompatibility((byte) 0);
        newEntry.getAttributes().setRawAttributes((byte) 0);
        if (!SBArcBase.getUseUTCTimeInNewEntries())
            newEntry.getAttributes().setModTime(SBDateUtils.dateTimeNow());
        else
            newEntry.getAttributes().setModTime(SBDateUtils.dateTimeUtcNow());
        newEntry.setFileSize(dataCopy == null ? 0 : dataCopy.length);
        newEntry.setInputData(dataCopy);
        setupAddedFileEntry(newEntry);
        return newEntry;
    }

    /**
     * Lists path without recursion for names matching fileName and adds each one with add, which
     * goes on into any directory it finds. Raises "Invalid path" when path is not a directory or
     * the listing fails. A null target means the root.
     */
    public final void addDirContents(TElZipArchiveDirectoryEntry entry, String path, String fileName)
    {
        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        path = SBStrUtils.pathTrim(path);

        int retVal;
        TElVFSEntryInformationList foundFiles;
        try
        {
            if (!adapter.directoryExists(path))
                throw new EElZipError(124936,
                                      "Invalid path");
            if (entry == null)
                entry = getDirectory();
            foundFiles = new TElVFSEntryInformationList();
            retVal = adapter.enumDirectoryEntries(path, fileName,
                                                  false, foundFiles);
            if (retVal != 0)
                throw new EElZipError(124936,
                                      "Invalid path");
            try
            {
                for (int i = 0, stop_15 = foundFiles.getCount() - 1; i <= stop_15; i++)
                    add(entry, SBStrUtils.pathConcatenate(path, foundFiles.getItem(i).getFullName()));
            }
            finally
            {
                Object[] os = { foundFiles };
                SBUtils.freeAndNil(os);
                foundFiles = (TElVFSEntryInformationList) os[0];
            }
        }
        finally
        {
            String[] releasedPath = new String[1];
            ArrayHelper.initStrings(releasedPath, 0);
            releasedPath[0] = path;
            SBUtils.releaseString(releasedPath);
        }
    }
}
