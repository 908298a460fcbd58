/*
 * Decompresses a single bzip2 stream, read from a file or a caller's stream, into an output
 * stream, into a file created through a file system adapter, or into nothing when output is
 * discarded. open sets FWorkStream and records its size in FCompressedSize. extract picks the
 * output target and calls internalExtract, which runs begin, then repeated update, then finish.
 * Begin resolves the output and builds one decompressing unit, update feeds chunks of up to 65536
 * bytes and reports progress, and finish finalizes the units. Events report progress, supply an
 * output stream and ask the user how to handle errors through integer action codes. The steps
 * share state in fields such as FProcessed, FEndExtract and FOwnExtractionStream, so open must
 * come before extract.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;

/**
  * BZIP2 Stream Reader class.
  */
public class TElBZip2Reader extends TElBaseArchive 
{
    protected TSBBzip2ProgressEvent FOnProgress = new TSBBzip2ProgressEvent();
    protected TSBBzip2ExtractionStreamNeededEvent FOnExtractionStreamNeeded = new TSBBzip2ExtractionStreamNeededEvent();
    protected TSBBzip2UserActionNeededEvent FOnUserActionNeeded = new TSBBzip2UserActionNeededEvent();
    protected TSBBZip2ArchiveErrorEvent FOnArchiveError = new TSBBZip2ArchiveErrorEvent();
    protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
    /**
     * Read buffer, resized to 65536 bytes in internalBeginExtraction and refilled from the work
     * stream on each update step.
     */
    protected byte[] FBuffer;
    /**
     * When set, both extract overloads throw before touching any state.
     */
    protected boolean FNewArchive;
    /**
     * When true, internalExtract runs begin in in-place mode: no output stream is requested and
     * the decompressing unit's output is cleared, so data is decoded but not written.
     */
    protected boolean FDiscardOutput;
    /**
     * Holds the units of the current extraction; createExtractionProcessingUnits fills it with one
     * TElBZip2DecompressingUnit at index 0, and clearProcessingUnits frees and removes every unit.
     */
    protected ArrayList FProcessingUnits;
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    /**
     * Size of the work stream measured in open; the update loop in internalExtract runs until
     * FProcessed reaches it.
     */
    protected long FCompressedSize;
    protected int FVerbosity;
    protected boolean FSmall;
    protected boolean FIgnoreArchiveErrors;
    protected long FProcessed;
    /**
     * Set when createExtractionFile decides to skip the file; begin then returns early and
     * internalExtract treats the cycle as finished without decoding.
     */
    protected boolean FEndExtract;
    /**
     * An empty path means the output comes from FExtractionStream or from the
     * extraction-stream-needed event instead of a created file.
     */
    protected String FExtractionPath;
    protected TElStream FExtractionStream;
    /**
     * True only when the reader created the output file itself and must free it after the attempt;
     * streams from the caller or the event stay with their owner.
     */
    protected boolean FOwnExtractionStream;
    /**
     * When this and FArchiveCheckFailed are both true, internalExtract returns at once without
     * decoding.
     */
    protected boolean FCheckingArchive;
    protected boolean FArchiveCheckFailed;

    public final void doProgress(long Data, long Total, TSBBoolean Cancel) 
    {
        // Cancel is reset to false before the handler runs, so without a handler, or with one that
        // leaves it alone, extraction goes on.
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        if (FOnProgress.method.method != null) 
            FOnProgress.invoke(this, Data, Total, Cancel);

    }

    public final void doUserActionNeeded(int ActionNeeded, String Param1, String Param2, TSBInteger Result) 
    {
        // With no handler the answer stays 4098. Traced through the callers: an existing output
        // file then raises a cancel error, a failed file creation raises a fatal error, and an
        // extraction error is rethrown, since 4098 is neither 4099 nor 4097.
        TSBInteger.assign(4098).fpcDeepCopy(Result);
        if (FOnUserActionNeeded.method.method != null) 
            FOnUserActionNeeded.invoke(this, ActionNeeded, Param1, Param2, Result);

    }

    public final void doExtractionStreamNeeded(TElStream[] Stream) 
    {
        // Discarding output leaves Stream untouched, and begin does not call this method in that
        // mode.
        if (!FDiscardOutput)
        {
        // A stream already set by extract(TElStream) is kept in Stream[0] by the caller and is
        // marked as not owned.
        if (FExtractionStream == null) 
        {
            Stream[0] = null;
            // The event is consulted only when no path is set; if it has no handler, Stream[0]
            // stays null and begin throws "No output stream".
            if (FExtractionPath == null || FExtractionPath.length() <= 0) 
            {
            if (FOnExtractionStreamNeeded.method.method != null) 
            {
                FOwnExtractionStream = false;
                Stream[0] = FOnExtractionStreamNeeded.invoke(this);
                FExtractionStream = Stream[0];
            }

            }
            else 
            {
            // The result may be null when the user chose to skip the file; FEndExtract is then set
            // and the ownership flag is left unchanged.
            Stream[0] = createExtractionFile(FExtractionPath);
            if (!FEndExtract)
                FOwnExtractionStream = true;

            }

        }
        else 
            FOwnExtractionStream = false;

        }

    }

    public final void internalBeginExtraction(boolean Inplace) 
    {
        // Vars carries the reader into the static unit-building method.
        BZip2ExtractionVars Vars = new BZip2ExtractionVars();
        Vars.owner = this;
    
        if (!Inplace) 
        {
            // The field goes through a one-element array so the resolved stream, possibly from the
            // event or a new file, is written back to FExtractionStream.
            TElStream[] os = {FExtractionStream};
            doExtractionStreamNeeded(os);
            FExtractionStream = os[0];
        
        
            // A skipped file returns before units and the buffer are prepared, and internalExtract
            // ends the cycle.
            if (FEndExtract)
                return;

        
            if (FExtractionStream == null) 
                throw new EElBZip2Error("No output stream");

        }

    
        // Rewinding makes every attempt, including retries, decode from the start of the work
        // stream.
        FWorkStream.setPosition(0);

    
        createExtractionProcessingUnits(Vars);
        // In in-place mode the output of the unit taken from the list's end, the only unit built,
        // is cleared after the units are initialized.
        if (Inplace) 
            ((TElBZip2DecompressingUnit) ListEndAccessor.getItemFromEnd(FProcessingUnits, 1)).setOutputStream(null);

        // FProcessed counts compressed bytes fed in the current attempt and drives the update
        // loop.
        FProcessed = 0;
    
        FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[65536], false, true);
    
    }

    public final void internalUpdateExtraction() 
    {
        int BlockLen;
        int[] Dummy = new int[1];
        TSBBoolean Cancel = new TSBBoolean();

    
        // The last chunk is shortened to what remains. Example: with a size of 150000 and 131072
        // processed, 18928 bytes are read; otherwise 65536 are read.
        if (FCompressedSize - FProcessed < 65536) 
            BlockLen = (int) (FCompressedSize - FProcessed);
        else 
            BlockLen = 65536;

    
        // Dummy holds the count actually read and is passed to processBlock by array, so
        // FProcessed advances by whatever value it holds afterwards.
        Dummy[0] = FWorkStream.read(FBuffer, 0, BlockLen);
        ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, Dummy);
        FProcessed += Dummy[0];
    
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        doProgress(FProcessed, FCompressedSize, Cancel);
        // A cancel from the progress handler becomes an exception that internalExtract rethrows
        // without asking the user.
        if (TSBBoolean.assign(Cancel)) 
            throw new EElBZip2OperationCancelledError("Synchronous operation has been cancelled");

    }

    public final void internalFinishExtraction() 
    {
        // Each unit is finalized in list order after all input has been fed.
        for (int i = 0; i <= FProcessingUnits.getCount() - 1; i++) 
        {
            ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(i)).finalizeProcessing();
        }

    
        FProcessingUnits.getCount();
    }

    public final void internalExtract() 
    {
        TSBInteger Action = new TSBInteger();
        boolean cycleFinished;
        TSBBoolean retry = new TSBBoolean();
        TElStream initialStream = FExtractionStream;
    
        // Action receives the user's answer when an attempt fails; retry decides whether the
        // do-while loop runs again.
        TSBInteger.assign(0).fpcDeepCopy(Action);
        TSBBoolean.assign(false).fpcDeepCopy(retry);

        FEndExtract = false;

        // A failed archive check ends extraction before any stream is requested.
        if (FCheckingArchive && FArchiveCheckFailed)
            return;
    
        do 
        {
            try 
            {
                // retry is true during the attempt, so an exception that reaches the generic
                // handler keeps it unless the user's answer clears it.
                TSBBoolean.assign(true).fpcDeepCopy(retry);
                try 
                {
                    internalBeginExtraction(FDiscardOutput);
                    if (!FEndExtract) 
                    {
                        while (FCompressedSize > FProcessed) 
                            internalUpdateExtraction();

                        internalFinishExtraction();
                        cycleFinished = false;
                    }
                    else 
                        cycleFinished = true;

                }
                finally 
                {
                    // Runs even on failure: units are freed, an owned output file is released, and
                    // a stream obtained from the event during this attempt is dropped so a retry
                    // requests a fresh one; a stream passed to extract(TElStream) is kept.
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
                    else if (FExtractionStream != initialStream)
                        FExtractionStream = null;

                }

            
                // cycleFinished is true only when the output was skipped.
                if (cycleFinished) 
                    return;
                
                TSBBoolean.assign(false).fpcDeepCopy(retry);
            }
            catch (EElBZip2OperationCancelledError E) 
            {
                throw E;
            }
            catch (EElBZip2FatalError E) 
            {
                throw E;
            }
            catch (Exception E) 
            {
                // When the default handler claims the exception it is rethrown at once; otherwise
                // the user is asked how to continue.
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                throw E;
                doUserActionNeeded(4097, E.getMessage(), "", Action);
                // 4099 retries the extraction, 4097 stops it, anything else fails
                if (!TSBInteger.equal(Action, 4099)) 
                {
                if (!TSBInteger.equal(Action, 4097)) 
                    throw E;
                TSBBoolean.assign(false).fpcDeepCopy(retry);
                }
                else 
                    TSBBoolean.assign(true).fpcDeepCopy(retry);

            }

        } while (!TSBBoolean.not(retry));
    }

    /**
     * Sets the defaults: no work stream, disk file system adapter as fallback, archive errors
     * ignored, empty extraction path and no output stream.
     */
    public TElBZip2Reader() 
    {
        FWorkStream = null;
        FDiscardOutput = false;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;
        new TSBBzip2ProgressEvent().fpcDeepCopy(FOnProgress);
        FProcessingUnits = new ArrayList();
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FCompressedSize = 0;
        FVerbosity = 0;
        FSmall = false;
        FIgnoreArchiveErrors = true;
        FExtractionPath = "";
        FExtractionStream = null;
        new TSBBzip2ExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
        new TSBBzip2UserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
        FDiscardOutput = false;
        FCheckingArchive = false;
        FArchiveCheckFailed = false;
    }

    /**
     * Applies the same defaults as the parameterless constructor.
     */
    public TElBZip2Reader(TSBBaseObject owner) 
    {
        FWorkStream = null;
        FDiscardOutput = false;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;
        new TSBBzip2ProgressEvent().fpcDeepCopy(FOnProgress);
        FProcessingUnits = new ArrayList();
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FCompressedSize = 0;
        FVerbosity = 0;
        FSmall = false;
        FIgnoreArchiveErrors = true;
        FExtractionPath = "";
        FExtractionStream = null;
        new TSBBzip2ExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
        new TSBBzip2UserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
        FCheckingArchive = false;
        FArchiveCheckFailed = false;
    }

    public static  void fpc_init_typed_consts_helper() 
    {
    }

    /**
     * Called before units are built and in internalExtract's finally block, so each attempt starts
     * with an empty list.
     */
    public final void clearProcessingUnits() 
    {
        for (int i = 0; i <= FProcessingUnits.getCount() - 1; i++) 
            ((TElArcProcessingUnit) FProcessingUnits.getItem(i)).Free();

        FProcessingUnits.clear();
    }

    @Override
    public void Destroy() 
    {
        // Closing comes first because close frees an owned work stream and calls closeAllFiles on
        // the current adapter, which must still exist.
        if (getOpened())
            close();

        Object[] os = {FProcessingUnits};
        SBUtils.freeAndNil(os);
        FProcessingUnits = (ArrayList) os[0];
        Object[] os1 = {FDefaultFSAdapter};
        SBUtils.freeAndNil(os1);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) os1[0];
        byte[][] bs = {FBuffer};
        SBUtils.releaseArray(bs);
        FBuffer = bs[0];
        String[] ss = {FExtractionPath};
        SBUtils.releaseString(ss);
        FExtractionPath = ss[0];
        // The adapter assigned through setFileSystemAdapter is freed here together with the
        // reader; the extraction stream is only dropped, not freed.
        Object[] os2 = {FFileSystemAdapter};
        SBUtils.freeAndNil(os2);
        FFileSystemAdapter = (TElCustomFileSystemAdapter) os2[0];
        FExtractionStream = null;
        super.Destroy();
    }

    public long getCompressedSize() 
    {
        return FCompressedSize;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() 
    {
        TElCustomFileSystemAdapter result;
        result = FFileSystemAdapter;
        return result;
    }

    public boolean getIgnoreArchiveErrors() 
    {
        return FIgnoreArchiveErrors;
    }

    /**
     * The event getters return a copy, so changing the returned object does not change the stored
     * handler.
     */
    public TSBBZip2ArchiveErrorEvent getOnArchiveError() 
    {
        TSBBZip2ArchiveErrorEvent result;
        result = new TSBBZip2ArchiveErrorEvent();
        FOnArchiveError.fpcDeepCopy(result);
        return result;
    }

    public TSBBzip2ExtractionStreamNeededEvent getOnExtractionStreamNeeded() 
    {
        TSBBzip2ExtractionStreamNeededEvent result;
        result = new TSBBzip2ExtractionStreamNeededEvent();
        FOnExtractionStreamNeeded.fpcDeepCopy(result);
        return result;
    }

    public final TSBBzip2ProgressEvent getOnProgress_2() 
    {
        TSBBzip2ProgressEvent result;
        result = new TSBBzip2ProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public TSBBzip2UserActionNeededEvent getOnUserActionNeeded() 
    {
        TSBBzip2UserActionNeededEvent result;
        result = new TSBBzip2UserActionNeededEvent();
        FOnUserActionNeeded.fpcDeepCopy(result);
        return result;
    }

    public boolean getSmall() 
    {
        return FSmall;
    }

    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) 
    {
        FFileSystemAdapter = value;
    }

    public void setIgnoreArchiveErrors(boolean value) 
    {
        FIgnoreArchiveErrors = value;
    }

    /**
     * The setters copy the handler into the stored field instead of keeping the caller's object.
     */
    public void setOnArchiveError(TSBBZip2ArchiveErrorEvent value) 
    {
        value.fpcDeepCopy(FOnArchiveError);
    }

    public void setOnExtractionStreamNeeded(TSBBzip2ExtractionStreamNeededEvent value) 
    {
        value.fpcDeepCopy(FOnExtractionStreamNeeded);
    }

    public final void setOnProgress(TSBBzip2ProgressEvent value) 
    {
        VirtualClassMethodInvoker temp;
        // The value is copied into a temporary first and then into FOnProgress.
        temp = new TSBBzip2ProgressEvent();
        value.fpcDeepCopy(temp);
        temp.fpcDeepCopy(FOnProgress);
    }

    public void setOnUserActionNeeded(TSBBzip2UserActionNeededEvent value) 
    {
        value.fpcDeepCopy(FOnUserActionNeeded);
    }

    public void setSmall(boolean value) 
    {
        FSmall = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public final TElCustomFileSystemAdapter currentFSAdapter() 
    {
        TElCustomFileSystemAdapter result;
        // A caller-supplied adapter takes precedence; the disk adapter created in the constructor
        // is the fallback.
        if (FFileSystemAdapter == null) 
            result = FDefaultFSAdapter;
        else 
            result = FFileSystemAdapter;

        return result;
    }

    public final TElStream createExtractionFile(String fName) 
    {
        TElStream result;
        TSBInteger action = new TSBInteger();
        TElCustomFileSystemAdapter fsa;
        TElStream fs;
        int failed;
        TElVFSOutputFileStream VFSOutputFileStream = null;
        int errorCode;
    
        TSBInteger.assign(0).fpcDeepCopy(action);
    
    
        fsa = currentFSAdapter();
    
        // For an existing file the answer decides: 4098 cancels, 4097 or 4100 skip by setting
        // FEndExtract and returning null, 4099 continues and creates the file, and any other value
        // is fatal.
        if (fsa.fileExists(fName)) 
        {
            doUserActionNeeded(4098, "File already exists", fName, action);
            if (TSBInteger.equal(action, 4098)) 
                throw new EElBZip2OperationCancelledError("File already exists");
            else 
            if (TSBInteger.equal(action, 4097) || TSBInteger.equal(action, 4100)) 
            {
                FEndExtract = true;
                return null;
            }
            else 
            if (TSBInteger.not_equal(action, 4099)) 
                throw new EElBZip2FatalError("Invalid action requested");

        }

    
        failed = 0;
        fs = null;
        // keeps trying to create the file while the user asks to retry (4099)
        while (true) 
        {
            try 
            {
                VFSOutputFileStream = new TElVFSOutputFileStream();
                try 
                {
                    // The wrapper is freed in the finally block after its Stream is taken, and a
                    // nonzero error code is turned into an exception caught below.
                    errorCode = fsa.getFileStream(fName, 4, TSBFileShareMode.ssmExclusive, VFSOutputFileStream);
                    fs = VFSOutputFileStream.Stream;
                }
                finally 
                {
                    Object[] os = {VFSOutputFileStream};
                    SBUtils.freeAndNil(os);
                    VFSOutputFileStream = (TElVFSOutputFileStream) os[0];
                }

                if (errorCode != 0)
                    SBCustomFSAdapter.raiseVFSAdapterError(errorCode, fName);
            }
            catch (Exception e) 
            {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
                // After a creation failure, 4098 marks the failure so the fatal error below is
                // raised, 4097 or 4100 break out to skip the file, and 4099 loops to try again.
                doUserActionNeeded(4099, "Cannot create file", fName, action);
                if (TSBInteger.equal(action, 4098)) 
                    failed = 1;
                else 
                if (TSBInteger.equal(action, 4097) || TSBInteger.equal(action, 4100)) 
                    break;
                else 
                if (TSBInteger.not_equal(action, 4099)) 
                    throw new EElBZip2FatalError("Invalid action requested");
            
            }

            // fs is still null after a retry answer, so the loop tries to create the file once
            // more.
            if (fs == null && failed == 0)
                continue;

            if (fs == null) 
                throw new EElBZip2FatalError("Cannot create file");

            result = fs;
            return result;
        }

        // Reached only through the break for answer 4097 or 4100; begin then stops early.
        FEndExtract = true;
        return null;
    }

    @Override
    public void open(String fName, boolean openForRead) 
    {
        TElVFSOutputFileStream VFSOutputFileStream = null;
        int errorCode;
        TElCustomFileSystemAdapter fsa;
    
        // Opening fails with EElLicenseError when a license key is set but the package check
        // fails.
        SBUtils.checkLicenseKey();
    
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6)) 
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();
        fsa = currentFSAdapter();
        // A write open uses mode 3 with exclusive sharing; a read open uses mode 1 and denies
        // writes by others.
        if (!openForRead) 
        {
            VFSOutputFileStream = new TElVFSOutputFileStream();
            try 
            {
                errorCode = fsa.getFileStream(fName, 3, TSBFileShareMode.ssmExclusive, VFSOutputFileStream);
                FWorkStream = VFSOutputFileStream.Stream;
            }
            finally 
            {
                Object[] os = {VFSOutputFileStream};
                SBUtils.freeAndNil(os);
                VFSOutputFileStream = (TElVFSOutputFileStream) os[0];
            }
        
            if (errorCode != 0) 
                SBCustomFSAdapter.raiseVFSAdapterError(errorCode, fName);

        }
        else 
        {
            VFSOutputFileStream = new TElVFSOutputFileStream();
            try 
            {
                errorCode = fsa.getFileStream(fName, 1, TSBFileShareMode.ssmDenyWrite, VFSOutputFileStream);
                FWorkStream = VFSOutputFileStream.Stream;
            }
            finally 
            {
                Object[] os = {VFSOutputFileStream};
                SBUtils.freeAndNil(os);
                VFSOutputFileStream = (TElVFSOutputFileStream) os[0];
            }
        
        
            if (errorCode != 0) 
                SBCustomFSAdapter.raiseVFSAdapterError(errorCode, fName);

        }

    
        // The whole stream size is taken as the compressed size, so the stream is expected to hold
        // only the bzip2 data.
        FCompressedSize = SBStreams.streamSize(FWorkStream);
    
        FIsReadOnly = openForRead;
        // The reader owns a stream it opened from a file, so close frees it.
        FOwnStream = true;
        FOpened = true;
    }

    @Override
    public void open(TElStream archiveStream) 
    {
        SBUtils.checkLicenseKey();
    
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6)) 
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBArcBase.tickCounter();
        // A caller's stream is not owned: close does not free it, and FIsReadOnly is set to false.
        FWorkStream = archiveStream;
    
        FCompressedSize = SBStreams.streamSize(FWorkStream);
    
        FIsReadOnly = false;
        FOwnStream = false;
        FOpened = true;
    }

    @Override
    public void close() 
    {
        // Does nothing when not opened; otherwise frees an owned work stream and closes all files
        // of the current adapter.
        if (FOpened) 
        {
            if (FOwnStream) 
            {
                Object[] os = {FWorkStream};
                SBUtils.freeAndNil(os);
                FWorkStream = (TElStream) os[0];
                FOwnStream = false;
            }

            FOpened = false;
            currentFSAdapter().closeAllFiles();
        }

    }

    public final void extract(String outputFile) 
    {
        if (FNewArchive)
            throw new EElBZip2Error("Can't extract from new archive");

        // Clearing the stream makes doExtractionStreamNeeded create the file at the path, or ask
        // the event when the path is empty, instead of reusing an earlier stream.
        FExtractionStream = null;
        if (outputFile == null || outputFile.length() <= 0) 
            FExtractionPath = "";
        else 
        {
            FExtractionPath = outputFile;
            // A directory path is rejected with a fatal error, though FExtractionPath has already
            // been assigned.
            if (SBStrUtils.pathIsDirectory(outputFile)) 
                throw new EElBZip2FatalError("Not correctly set output file");

        }

        internalExtract();
    }

    public final void extract(TElStream outputStream) 
    {
        if (FNewArchive)
            throw new EElBZip2Error("Can't extract from new archive");

        // With the path cleared the given stream is used and not owned; a null stream falls back
        // to the event.
        FExtractionStream = outputStream;
        FExtractionPath = "";
        internalExtract();
    }

    public static void createExtractionProcessingUnits(BZip2ExtractionVars Vars) 
    {
        Vars.owner.clearProcessingUnits();
        // A null entry is added first so index 0 exists, then replaced by the new unit.
        Vars.owner.FProcessingUnits.add((byte[]) null);
        Vars.owner.FProcessingUnits.setItem(0, new TElBZip2DecompressingUnit());
        ((TElBZip2DecompressingUnit) Vars.owner.FProcessingUnits.getItem(0)).setOutputStream(Vars.owner.FExtractionStream);
        ((TElBZip2DecompressingUnit) Vars.owner.FProcessingUnits.getItem(0)).setVerbosity(Vars.owner.FVerbosity);
        ((TElBZip2DecompressingUnit) Vars.owner.FProcessingUnits.getItem(0)).setSmall(Vars.owner.FSmall);

        // Each unit is initialized after receiving the output stream, verbosity and small-mode
        // flag copied from the reader.
        for (int i = 0; i <= Vars.owner.FProcessingUnits.getCount() - 1; i++) 
        {
            ((TElBZip2DecompressingUnit) Vars.owner.FProcessingUnits.getItem(i)).initializeProcessing();
        }

    }

}
