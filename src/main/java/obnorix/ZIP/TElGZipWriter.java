/*
 * Builds a gzip archive with one input: add() copies the input into memory and fills the header
 * attributes, and compress() chooses an output and runs internalCompress. The output is the opened
 * work stream, a new file, or a stream from the caller. internalCompress writes the header and
 * feeds the input in 64 KiB blocks to one compressing unit. In a finally step it then writes the
 * CRC32 and size trailer. When nothing was added, the input comes from the
 * OnCompressionStreamNeeded handler. An archive must be created or opened first so that
 * FAttributes and FOpened are set, and add() has to come before compress().
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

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
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

/**
 Class that implements gz archive.
 */
public class TElGZipWriter extends TElGZipReader
{
    /** Method that is called when new file part is requested. */
    protected TSBGZipCompressionStreamNeededEvent FOnCompressionStreamNeeded = new TSBGZipCompressionStreamNeededEvent();
    /** Stream to read data from */
    protected TElStream FCompressionStream;

    /** Flag indicating if we must free FCompressionStream. */
    protected boolean FOwnCompressionStream;
    /**
     Size of bytes to compress.
     */
    protected long FFileSize;

    /**
     Compression level.
     */
    protected int FCompressionLevel;
    /**
     Compression work factor.
     */
    protected int FWorkFactor;

    /**
     Input data stored by add().
     */
    protected TElStream FInputStream;

    /** Stream to store output archive */
    protected TElStream FOutputStream;

    /** Flag that indicates that compression is performed on open stream */
    protected boolean FSameArchive;

    /** Flag indicating if FOutputStream must be freed */
    protected boolean FOwnOutputStream;

    /**
     Offset of FOutputStream at the beginning of the operation.
     Archive may be started in the middle of the FOutputStream.
     */
    protected long FOutputStreamBeginOffset;

    /**
     Returns filesize.
     */
    public long getFileSize()  { return FFileSize; }

    /**
     Returns True if new archive is in progress.
     */
    public boolean getNewArchive()
    { return FNewArchive; }

    /**
     Initializes object.
     */
    public TElGZipWriter()
    {
        // Defaults are compression level 6 and work factor 30; they are checked against 1..9 and
        // 0..250 only when compression starts.
        super(null);
        FNewArchive = false;
        FInputStream = null;
        FOutputStream = null;
        FOwnOutputStream = false;
        FCompressionStream = null;
        FOwnCompressionStream = false;
        // Copies a fresh, empty event into the field, so no compression-stream handler is set
        // until one is assigned.
        new TSBGZipCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
        FFileSize = 0L;
        FCompressionLevel = 6;
        FWorkFactor = 30;
    }

    /**
     Initializes object.
     */
    public TElGZipWriter(TSBBaseObject object)
    {
        // Sets the same defaults as the no-argument constructor; the argument is not used in this
        // body.
        FNewArchive = false;
        FInputStream = null;
        FOutputStream = null;
        FOwnOutputStream = false;
        FCompressionStream = null;
        FOwnCompressionStream = false;
        new TSBGZipCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
        FFileSize = 0L;
        FCompressionLevel = 6;
        FWorkFactor = 30;
    }

    public void Destroy()
    {
        // Only drops references; an output file opened by compress(String) is freed there, and an
        // owned compression stream is freed in internalFinishCompression.
        FOutputStream = null;
        FCompressionStream = null;
        super.Destroy();
    }

    /**
     Closes archive.
     */
    public void close()
    {
        super.close();
        FNewArchive = false;
        // The copy made by add() belongs to the writer, so it is freed here; freeAndNil takes an
        // array so it can null the slot, and os[0] is read back into the field.
        if(FInputStream != null)
        {
            Object[] os = {FInputStream};
            SBUtils.freeAndNil(os);
            FInputStream = (TElStream)os[0];
        }
    }

    /**
     Creates a new, empty archive.
     */
    public final void createArchive()
    {
        SBUtils.checkLicenseKey();
        if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(6)))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();

        // A new archive has no work stream, so compress() and compress(String) with an empty path
        // refuse it; output must go to a named file or a given stream.
        FNewArchive = true;
        FOpened = true;
        FOwnOutputStream = false;
        FInputStream = null;
        FOutputStream = null;
        // Fresh attributes receive the name, time and size in add() and are read when the header
        // is built.
        FAttributes = new TElGZipFileAttributes();
    }

    private static String getHDDFileSystem(String path)
    {
        return "NTFS";
    }

    /**
     Adds the file at the specified path as the content of the archive.
     @param path Path to the file to add.
     */
    public final boolean add(String path)
    {
        boolean result = false;

        final int
                acRaise = 4098,
                acSkip = 4097,
                acContinue = 4099;

        TSBInteger action = new TSBInteger();

        // Only one input is allowed. The user-action handler is asked with skip preset: raise
        // throws, skip returns false with nothing changed, continue falls through and replaces the
        // earlier input, and any other value throws.
        if (FInputStream != null || FWorkStream != null)
        {
            TSBInteger.assign(acSkip).fpcDeepCopy(action);
            doUserActionNeeded(4101, "Archive already contain a file", path, action);

            if (TSBInteger.equal(action, acRaise))
                throw new EElGZipError("Archive already contain a file");
            else if (TSBInteger.equal(action, acSkip))
                return result;
            else if (TSBInteger.not_equal(action, acContinue))
                throw new EElGZipError("Invalid action requested");
        }

        TElCustomFileSystemAdapter fsa = currentFSAdapter();
        if (!fsa.fileExists(path))
            throw new EElGZipError("Invalid path");

		TElVFSOutputFileStream stream = new TElVFSOutputFileStream();
		int res;
		try
		{
			// The file is opened with deny-write sharing and copied whole into a memory stream, so
			// it can be released at once and the data read later from position 0.
			res = fsa.getFileStream(path, 1, TSBFileShareMode.ssmDenyWrite, stream);
			if (res == 0)
			{
				FInputStream = new TElMemoryStream();
				TElStream source = stream.Stream;
				SBStreams.copyStream(source, FInputStream, 0, source.getLength(), true);

				FInputStream.setPosition(0);
			}
		}
		finally
		{
			// The VFS wrapper is freed whether or not opening succeeded; a nonzero result becomes
			// an error only after that.
			Object[] os = {stream};
			SBUtils.freeAndNil(os);
			stream = (TElVFSOutputFileStream)os[0];
		}

		if(res != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(res, path);

        TElVFSEntryInformation inf = new TElVFSEntryInformation();
        try
        {
            if (fsa.getEntryInformation(path, inf) != 0)
                throw new EElGZipError("Invalid path");

            // The modification time becomes the header TIME field.
            FAttributes.setModifyTime(inf.getDateModified());
        }
        finally
        {
            Object[] os = {inf};
            SBUtils.freeAndNil(os);
            inf = (TElVFSEntryInformation)os[0];
        }

        String fileName = SBStrUtils.pathLastComponent(path);
        // When the last component is null or empty, no name is set and HasName keeps its earlier
        // value.
        if (fileName != null && fileName.length() != 0)
        {
            FAttributes.setFileName(SBStrUtils.pathLastComponent(path));
            FAttributes.setHasName(true);
        }

        // Store filesize
        FAttributes.setFileSize(SBStreams.streamSize(FInputStream));

        // Fill header infos.

        FAttributes.setFileSystemCode((byte)-1);
        // FFileSize bounds the loop in internalCompress, so it must equal the bytes held in
        // FInputStream; the file system code -1 set above ends up as byte 0xFF in header[9].
        FFileSize = SBStreams.streamSize(FInputStream);

        return true;
    }




    /**
     Adds the content of the stream to the archive.
     @param stream Stream with the data to add.
     @param path Name of the file that this gz archive stores.
     */
    public final boolean add(TElStream stream, String path)
    {
        TSBInteger action = new TSBInteger();

        final int
                acRaise = 4098,
                acSkip = 4097,
                acContinue = 4099;

        if (FInputStream != null || FWorkStream != null)
        {
            TSBInteger.assign(acSkip).fpcDeepCopy(action);
            doUserActionNeeded(4101, "Archive already contain a file", path, action);

            if (TSBInteger.equal(action, acRaise))
                throw new EElGZipError("Archive already contain a file");
            else if (TSBInteger.equal(action, acSkip))
                return false;
            else if (TSBInteger.not_equal(action, acContinue))
                throw new EElGZipError("Invalid action requested");
        }

        // Copies stream.getLength() bytes into writer-owned memory, so compression no longer reads
        // the caller's stream; unlike add(String), no modification time is set, so the header uses
        // whatever the attributes already hold.
        FInputStream = new TElMemoryStream();
		SBStreams.copyStream(stream, FInputStream, 0, stream.getLength(), true);

        FInputStream.setPosition(0);

        String fileName = SBStrUtils.pathLastComponent(path);
        if (fileName != null && fileName.length() != 0)
        {
            FAttributes.setFileName(SBStrUtils.pathLastComponent(path));
            FAttributes.setHasName(true);
        }

        // Store filesize
        FAttributes.setFileSize(SBStreams.streamSize(FInputStream));

        // Fill header infos.

        FAttributes.setFileSystemCode((byte)-1);
        FFileSize = SBStreams.streamSize(FInputStream);

        return true;
    }

    /**
     Initializes and opens archive.
     @param path Path to the archive to open
     @param createNew Value indicating if we have to open new file or
     return exception on non existing file
     */
    public void open(String path, boolean createNew)
    {
        super.open(path, createNew);
        // Clears any earlier input, so add() has to follow open().
        FInputStream = null;
    }


    /**
     Initializes and opens archive.
     @param Stream Stream to open as archive
     */
    public void open(TElStream Stream)
    {
        super.open(Stream);
        FInputStream = null;
    }

    /**
     Compresses the added input into the opened archive.
     */
    public void compress()
    {
        // Null means compress into the opened work stream, which fails for a new archive.
        compress((TElStream)null);
    }

    /**
     Compress with already added input stream
     @param path Path to the archive to create
     */
    public void compress(String path)
    {
        TSBInteger action = new TSBInteger();

        final int
                acSkip = 4097,
                acRaise = 4098;


        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();
        // The action starts at 0, which is neither skip nor raise: if the handler leaves it
        // untouched for an existing file, the call ends with "Invalid action requested".
        TSBInteger.assign(0).fpcDeepCopy(action);

        TElCustomFileSystemAdapter fsa = currentFSAdapter();

        if (path == null || path.length() == 0)
        {
            if (!FOpened)
                throw new EElGZipFatalError("Archive is not opened");

            if (getNewArchive())
                throw new EElGZipFatalError("For the new archive must be specified file or stream");

            // Same-archive mode writes into FWorkStream from position 0, and the finally block
            // below leaves that stream in place.
            FSameArchive = true;
            FOutputStream = FWorkStream;
        }
        else
        {
            FSameArchive = false;
            if (fsa.fileExists(path))
            {
                // Skip here means go on and overwrite the existing file; only raise and skip are
                // accepted.
                doUserActionNeeded(4098, "File already exists", path, action);
                if (TSBInteger.equal(action, acRaise))
                    throw new EElGZipFatalError("File already exists");
                else if (TSBInteger.not_equal(action, acSkip))
                    throw new EElGZipFatalError("Invalid action requested");
            }
            TElVFSOutputFileStream stream = new TElVFSOutputFileStream();
            int res;
            try
            {
                // Opens the target exclusively; the inner stream is stored in FOutputStream before
                // the wrapper is freed.
                res = fsa.getFileStream(path, 4, TSBFileShareMode.ssmExclusive, stream);
                FOutputStream = stream.Stream;

            }
            finally
            {
                Object[] os = {stream};
                SBUtils.freeAndNil(os);
                stream = (TElVFSOutputFileStream)os[0];
            }

            if(res != 0)
                SBCustomFSAdapter.raiseVFSAdapterError(res, path);

            FOwnOutputStream = true;
        }

        try
        {
            internalCompress();
        }
        finally
        {
            // An output file opened here is freed after compressing, even on failure; the work
            // stream is kept.
            if (!FSameArchive)
            {
                Object[] os = {FOutputStream};
                SBUtils.freeAndNil(os);
                FOutputStream = (TElStream)os[0];
            }
        }
    }

    /**
     Compress with already added input stream
     @param stream Stream to compress into or null.
     */
    public void compress(TElStream stream)
    {
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();
        // Passing the work stream itself is treated like null, so it is rewound and overwritten
        // rather than appended to.
        if (stream == null || stream == FWorkStream)
        {
            if (!FOpened)
                throw new EElGZipFatalError("Archive is not opened");

            if (getNewArchive())
                throw new EElGZipFatalError("For the new archive must be specified file or stream");

            FSameArchive = true;
            FOutputStream = FWorkStream;
        }
        else
        {
            FSameArchive = false;
            FOutputStream = stream;
            FOwnOutputStream = false;
        }

        try
        {
            internalCompress();
        }
        finally
        {
            // Clearing the reference keeps later calls from writing into the caller's stream,
            // which is not freed here.
            FOutputStream = null;
        }
    }

    /**
     Writes the gzip header, the compressed data and the trailer to FOutputStream.
     */
    public final void internalCompress()
    {
        // The 64 KiB buffer matches the largest block read in internalUpdateCompression.
        FBuffer = (byte[])ArrayHelper.resize(FBuffer, new byte[65536], false, true);

        // For a separate output the archive starts at that stream's current position; for the work
        // stream it starts at offset 0.
        if (!FSameArchive)
            FOutputStreamBeginOffset = FOutputStream.getPosition();
        else
        {
            FOutputStreamBeginOffset = 0;
            FOutputStream.seek(0, TSBSeekOrigin.soFromBeginning);
        }

        internalBeginCompression();
        try
        {
            // Loops until FProcessed reaches FFileSize; for 150000 bytes the blocks are 65536,
            // 65536 and 18928.
            while (FFileSize > FProcessed)
                internalUpdateCompression();
        }
        finally
        {
            // Runs even after a cancel or read error, so the units are finalized and the trailer
            // is written before the exception leaves.
            internalFinishCompression();
        }

        // Truncating at the current position drops bytes left over when an older, longer archive
        // occupied the same stream.
        FOutputStream.setLength(FOutputStream.getPosition());
    }

    private void internalUpdateCompression()
    {
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        long remaining = FFileSize - FProcessed;
        // Reads at most 65536 bytes and never past FFileSize; FProcessed advances by the value the
        // array holds after processBlock returns.
        int[] flushRead = {FCompressionStream.read(FBuffer, 0, 65536 > remaining ? (int)remaining : 65536)};

        ((TElGZipCompressingUnit)FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, flushRead);

        FProcessed = FProcessed + flushRead[0];

        // A handler that sets cancel stops compression by exception after the current block has
        // been processed.
        doProgress(FProcessed, FFileSize, cancel);
        if (TSBBoolean.assign(cancel))
            throw new EElGZipOperationCancelledError("Synchronous operation has been cancelled");
    }

    private void internalFinishCompression()
    {

        byte[] bytes = new byte[0];

        // Each unit is finalized first, so the compressed byte count and CRC32 read next cover all
        // the data.
        for (int i = 0, stop = FProcessingUnits.getCount() - 1; i <= stop; i++)
            ((TElGZipCompressingUnit)FProcessingUnits.getItem(i)).finalizeProcessing();

        int i = FProcessingUnits.getCount() - 1;

        // The compressed size comes from the last unit and the CRC32 from the first; with the
        // single unit created, both are the same unit.
        FCompressedSize = ((TElGZipCompressingUnit)FProcessingUnits.getItem(i)).getWrittenData();

        FAttributes.setCRC32(((TElGZipCompressingUnit)FProcessingUnits.getItem(0)).getCRC32());

        try
        {
            // Trailer order is the CRC32 masked to an unsigned value in 4 bytes, then the
            // uncompressed size from the attributes in 4 bytes.
            bytes = SBArcGZip.decToBytes(FAttributes.getCRC32() & 0xffffffffL, 4);
            FOutputStream.write(bytes, 0, bytes != null ? bytes.length : 0);
            bytes = SBArcGZip.decToBytes(FAttributes.getFileSize(), 4);
            FOutputStream.write(bytes, 0, bytes != null ? bytes.length : 0);
        }
        finally
        {

            SBUtils.releaseArray(new byte[][]{bytes});
        }

        clearProcessingUnits();
        // Only a stream the writer owns is freed; each branch of doCompressionStreamNeeded that
        // supplies a stream sets ownership to false, so input from add() or the handler is kept.
        if (FOwnCompressionStream)
        {
            if (FCompressionStream != null)
            {
                Object[] os = {FCompressionStream};
                SBUtils.freeAndNil(os);
                FCompressionStream = (TElStream)os[0];
            }
        }
    }

    private void internalBeginCompression()
    {
        byte[] header = new byte[0];
        byte[] b2 = new byte[0];

        TElStream[] src = {FCompressionStream};

        // Takes the stream from add(), or else the handler's stream; null stops compression before
        // any byte is written.
        doCompressionStreamNeeded(src);
        FCompressionStream = src[0];

        if (FCompressionStream == null)
            throw new EElGZipError("No input for compression");

        // Units are created only after input is found and they take FOutputStream, so the output
        // must be chosen before this call.
        createCompressionProcessingUnits();
        try
        {
            // The fixed 10-byte gzip header holds the magic bytes, method 8 for deflate, the
            // flags, the modification time as 4-byte Unix seconds, the extra flags and the file
            // system code.
            header = (byte[])ArrayHelper.resize(header, new byte[10], false, true);
            // ID1, ID2
            header[0] = '\37';
            header[1] = (byte)139;
            // CM=Deflate
            header[2] = (byte)8;
            // FLAGS
            header[3] = (byte)(FAttributes.getFlag() & 0xff);

            // TIME
            b2 = SBArcGZip.decToBytes(SBDateUtils.dateTimeToUnixTime(FAttributes.getModifyTime()), 4);
            SBBufferUtils.sbMove(b2, 0, header, 4, 4);

            // XFL - Extra Flag
            header[8] = (byte)(FAttributes.getExtraFlag() & 0xff);

            // Filesystem code
            header[9] = (byte)(FAttributes.getFileSystemCode() & 0xff);

            // XLEN
            if (FAttributes.getHasExtra())
            {
                // Optional fields follow in gzip order: 2-byte XLEN and the extra data, the name
                // and the comment each ending in a zero byte, then the 2-byte header CRC16; a
                // 6-byte extra field grows the header from 10 to 12 and then 18 bytes.
                header = (byte[])ArrayHelper.resize(header, new byte[header.length + 2], false, true);
                b2 = SBArcGZip.decToBytes(FAttributes.getExtraField() != null ? FAttributes.getExtraField().length : 0, 2);
                header[(header != null ? header.length : 0) - 2] = (byte)(b2[0] & 0xff);
                header[header.length - 1] = (byte)(b2[1] & 0xff);

                // Extra Field Data
                int extraLength = FAttributes.getExtraField() != null ? FAttributes.getExtraField().length : 0;
                header = (byte[])ArrayHelper.resize(header, new byte[header.length + extraLength], false, true);

                SBBufferUtils.sbMove(FAttributes.getExtraField(), 0, header, (header != null ? header.length : 0) - extraLength, extraLength);
            }

            if (FAttributes.getHasName())
            {
                // If the name encodes to 8 bytes and there is no extra field, the header grows
                // from 10 to 18 bytes, then to 19 with the terminator.
                b2 = filenameToBytes(FAttributes.getFileName());
                header = (byte[])ArrayHelper.resize(header, new byte[(header != null ? header.length : 0) + (b2 != null ? b2.length : 0)], false, true);

                SBBufferUtils.sbMove(b2, 0, header, (header != null ? header.length : 0) - (b2 != null ? b2.length : 0), b2 != null ? b2.length : 0);
                header = (byte[])ArrayHelper.resize(header, new byte[(header != null ? header.length : 0) + 1], false, true);
                // Null terminator
                header[(header != null ? header.length : 0) - 1] = 0;
            }

            if (FAttributes.getHasComment())
            {
                b2 = filenameToBytes(FAttributes.getComment());
                header = (byte[])ArrayHelper.resize(header, new byte[(header != null ? header.length : 0) + (b2 != null ? b2.length : 0)], false, true);

                SBBufferUtils.sbMove(b2, 0, header, (header != null ? header.length : 0) - (b2 != null ? b2.length : 0), b2 != null ? b2.length : 0);
                header = (byte[])ArrayHelper.resize(header, new byte[(header != null ? header.length : 0) + 1], false, true);
                // Null terminator
                header[(header != null ? header.length : 0) - 1] = 0;
            }

            if (FAttributes.getHasCRC())
            {
                header = (byte[])ArrayHelper.resize(header, new byte[(header != null ? header.length : 0) + 2], false, true);
                // The CRC16 is taken as stored in the attributes; nothing here computes it from
                // the header bytes.
                b2 = SBArcGZip.decToBytes(FAttributes.getCRC16() & 0xffffffffL, 2);
                SBBufferUtils.sbMove(b2, 0, header, (header != null ? header.length : 0) - 2, 2);
            }

            FOutputStream.write(header, 0, header != null ? header.length : 0);
        }
        finally
        {

            SBUtils.releaseArray(new byte[][]{header});
            SBUtils.releaseArray(new byte[][]{b2});
        }
        // Resets the progress counter that bounds the loop in internalCompress.
        FProcessed = 0;
    }

    private void createCompressionProcessingUnits()
    {

        clearProcessingUnits();
        // Validation comes after the old units are cleared, so a bad level or work factor leaves
        // no units behind.
        if ((FCompressionLevel < 1) || (FCompressionLevel > 9))
            throw new EElGZipError("Invalid compression level");

        if ((FWorkFactor < 0) || (FWorkFactor > 250))
            throw new EElGZipError("Invalid work factor");

        // Adds an empty slot, then puts the single compressing unit in it; the unit writes to
        // FOutputStream at the chosen level and is initialized only after both are set.
        FProcessingUnits.add((byte[])null);
        FProcessingUnits.setItem(0, new TElGZipCompressingUnit());

        ((TElGZipCompressingUnit)FProcessingUnits.getItem(0)).setOutputStream(FOutputStream);
        ((TElGZipCompressingUnit)FProcessingUnits.getItem(0)).setCompressionLevel(FCompressionLevel);
        for (int i = 0, stop = FProcessingUnits.getCount() - 1; i <= stop; i++)
            ((TElGZipCompressingUnit)FProcessingUnits.getItem(i)).initializeProcessing();
    }

    public final void doCompressionStreamNeeded(TElStream[] stream)
    {
        currentFSAdapter();
        stream[0] = null;
        // Input from add() wins; the handler is asked only when nothing was added, and the size of
        // its stream then replaces FFileSize and the stored file size.
        if (FInputStream == null)
        {
            if (FOnCompressionStreamNeeded.method.method != null)
            {
                FOwnCompressionStream = false;
                stream[0] = FOnCompressionStreamNeeded.invoke(this);
                if (stream[0] != null)
                {
                    FFileSize = SBStreams.streamSize(stream[0]);
                    FAttributes.setFileSize(FFileSize);
                }
            }
        }
        else
        {
            FOwnCompressionStream = false;
            stream[0] = FInputStream;
            // Rewinding lets the same added input be compressed again by a later call.
            stream[0].setPosition(0);
        }
    }

    /**
     Compression level.
     */
    public int getCompressionLevel()
    { return FCompressionLevel; }
    public void setCompressionLevel(int value)
    { FCompressionLevel = value; }

    /**
     Compression work factor.
     */
    public int getWorkFactor()
    { return FWorkFactor; }
    public void setWorkFactor(int value)
    { FWorkFactor = value; }

    /**
     Event that is fired when new file stream to DEFLATE is requested.
     */
    public TSBGZipCompressionStreamNeededEvent getOnCompressionStreamNeeded()
    {
        // Returns a copy, so changing the returned object leaves the writer's handler unchanged;
        // the setter likewise copies the value in.
        TSBGZipCompressionStreamNeededEvent event = new TSBGZipCompressionStreamNeededEvent();
        FOnCompressionStreamNeeded.fpcDeepCopy(event);
        return event;
    }
    public void setOnCompressionStreamNeeded(TSBGZipCompressionStreamNeededEvent value)
    { value.fpcDeepCopy(FOnCompressionStreamNeeded); }

    public static void fpc_init_typed_consts_helper(){}
    static
    {
        fpc_init_typed_consts_helper();
    }
}
