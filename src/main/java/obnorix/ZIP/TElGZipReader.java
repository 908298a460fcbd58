/*
 * Reads a single gzip archive and unpacks its body into a stream or file. open obtains the work
 * stream (from a path through a file system adapter, or from the caller) and internalOpen parses
 * the header fields and the 8-byte trailer, recording where the compressed body starts and how
 * long it is. extract and checkArchive then run internalExtract, which resolves an output stream,
 * builds one decompressing unit, feeds it the body in 64 KiB chunks, and compares the unit's CRC32
 * with the trailer value. Event handlers are consulted for progress, for a missing output stream,
 * and for numeric user-action codes that decide retry, skip or abort. open must succeed before
 * extract, because the body position, size and attributes come only from internalOpen.
 */
package obnorix.ZIP;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

/**
 * GZip decompression class
 */

public class TElGZipReader extends TElBaseArchive {
    protected TSBGZipProgressEvent FOnProgress = new TSBGZipProgressEvent();

    protected TSBGZipExtractionStreamNeededEvent FOnExtractionStreamNeeded = new TSBGZipExtractionStreamNeededEvent();

    protected TSBGZipUserActionNeededEvent FOnUserActionNeeded = new TSBGZipUserActionNeededEvent();

    protected TSBGZipArchiveErrorEvent FOnArchiveError = new TSBGZipArchiveErrorEvent();

    protected TElCustomFileSystemAdapter FFileSystemAdapter = null;

    /**
     * Count of compressed body bytes already passed to the decompressing unit; reset to 0 at the
     * start of each extraction and compared against FCompressedSize to end the read loop.
     */
    protected long FProcessed;

    /**
     * Holds the processing units of the current extraction; it is rebuilt before each pass and
     * emptied in internalExtract's finally block.
     */
    protected ArrayList FProcessingUnits;

    /**
     * Stream offset of the first compressed byte, that is, just past the last optional header
     * field.
     */
    protected long FBodyPos;

    /**
     * Stream size minus the header length minus the 8-byte trailer.
     */
    protected long FCompressedSize;

    /**
     * Created by internalOpen and freed by close; null while no archive is open.
     */
    protected TElGZipFileAttributes FAttributes;

    protected boolean FIgnoreArchiveErrors;

    protected String FExtractionPath;

    protected TElStream FExtractionStream;

    protected boolean FNewArchive;

    protected byte[] FBuffer;

    /**
     * Set when createExtractionFile is told to skip the output file; internalExtract clears it at
     * the start of each pass and then returns without a CRC check.
     */
    protected boolean FEndExtract;

    /**
     * True when the extraction stream was created here from FExtractionPath, so internalExtract
     * frees it; a stream from the caller or from the event handler is never freed here.
     */
    protected boolean FOwnExtractionStream;

    /**
     * CRC32 taken from the last processing unit once processing is finalized, compared with the
     * trailer CRC.
     */
    protected int FExtractionCRC;

    /**
     * While true no output stream is requested and the unit's output stream is set to null, so the
     * body is decoded only to compute its CRC.
     */
    protected boolean FDiscardOutput;

    protected boolean FCheckingArchive;

    /**
     * Set instead of asking the user when a CRC mismatch occurs during checkArchive; a later pass
     * in the same check returns at once.
     */
    protected boolean FArchiveCheckFailed;

    protected String FFilenamesCharset;

    protected TPlConverter FFilenameToArchiveConverter;

    protected TPlConverter FFilenameFromArchiveConverter;

    /**
     * Disk adapter created by the constructors and used whenever no adapter has been assigned.
     */
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;

    /**
     * Checks archive integrity
     */
    public final boolean checkArchive()  {
        // Returns false unless an extraction pass finishes without a CRC mismatch; an exception
        // that the default handler swallows also leaves it false.
        boolean result = false;
        FCheckingArchive = true;
        FArchiveCheckFailed = false;
        // The previous discard setting is restored in finally, so a check does not change how a
        // later extract behaves.
        boolean po = FDiscardOutput;
        FDiscardOutput = true;
        try 
        {
            // Empty paths are harmless here: with FDiscardOutput set, internalBeginExtraction
            // never asks for an output stream.
            extract("", "");
            result = !FArchiveCheckFailed;
        } catch(java.lang.Exception e) { 
            if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                throw e;
        } finally 
        {
            FDiscardOutput = po;
            FCheckingArchive = false;
        }
        return result;
    }

    public final void clearProcessingUnits()  {
        // Frees every unit before emptying the list; on an empty list the loop body does not run.
        int last = FProcessingUnits.getCount() - 1;
        int i = 0;
        if (i <= last) 
            do 
            {
                ((TElArcProcessingUnit) FProcessingUnits.getItem(i)).Free();
                i++;
            } while (!(i > last));
        FProcessingUnits.clear();
    }

    /**
     * Closes archive
     */
    @Override
    public void close()  {
        if (FOpened) 
        {
            // Only a stream opened by path is owned; a stream passed to open(TElStream) is left
            // for the caller to free.
            if (FOwnStream) 
            {
                Object[] workStreamRef = {FWorkStream};
                SBUtils.freeAndNil(workStreamRef);
                FWorkStream = (TElStream) workStreamRef[0];
                FOwnStream = false;
            }

            Object[] attributesRef = {FAttributes};
            SBUtils.freeAndNil(attributesRef);
            FAttributes = (TElGZipFileAttributes) attributesRef[0];
            FOpened = false;
            // Closes through whichever adapter is current at this moment, which may differ from
            // the one used by open if it was replaced in between.
            currentFSAdapter().closeAllFiles();
        }

    }

    public final TElStream createExtractionFile(String fn)  {
        TElStream result = null;
        TSBInteger action = new TSBInteger();
        boolean skipRest = false;
        // The callback answer decides the outcome. With no handler, doUserActionNeeded leaves
        // 4098, so an existing file cancels the operation; 4097 or 4100 skips this file; 4099 goes
        // on and opens the file anyway; any other value is fatal.
        TSBInteger.assign(0).fpcDeepCopy(action);
        TElCustomFileSystemAdapter fs = currentFSAdapter();
        if (fs.fileExists(fn)) 
        {
            doUserActionNeeded(4098, "File already exists", fn, action);
            if (TSBInteger.equal(action, 4098)) 
                throw new EElGZipOperationCancelledError("File already exists");
            else if (TSBInteger.equal(action, 4097) || TSBInteger.equal(action, 4100)) 
            {
                FEndExtract = true; // need to skip stuff
                return null;
            }
            else if (TSBInteger.not_equal(action, 4099)) 
                throw new EElGZipFatalError("Invalid action requested");

        }

        // Retries opening the file until a stream is obtained or the handler answers 4098. With no
        // handler a failure gives 4098, so the loop stops after one attempt and the fatal "Cannot
        // create file" below is thrown.
        do 
        {
            try 
            {
                TElVFSOutputFileStream tempObj = new TElVFSOutputFileStream();
                int err = 0;
                try 
                {
                    // Opened with mode 4 and exclusive sharing; a nonzero result becomes an
                    // exception that the catch below handles.
                    err = fs.getFileStream(fn, 4, TSBFileShareMode.ssmExclusive, tempObj);
                    result = tempObj.Stream;
                } finally 
                {
                    Object[] tempObjRef = {tempObj};
                    SBUtils.freeAndNil(tempObjRef);
                }
                if (err != 0) 
                    SBCustomFSAdapter.raiseVFSAdapterError(err, fn);
            } catch(java.lang.Exception e) { 
                if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                    throw e;
                // Only reached when the default exception handler does not rethrow; the user then
                // picks retry (4099), skip (4097 or 4100), or stop (4098).
                doUserActionNeeded(4099, "Cannot create file", fn, action);
                if (TSBInteger.equal(action, 4098)) 
                    skipRest = true;
                else if (TSBInteger.equal(action, 4097) || TSBInteger.equal(action, 4100)) 
                {
                    FEndExtract = true;
                    return null;
                }
                else if (TSBInteger.not_equal(action, 4099)) 
                    throw new EElGZipFatalError("Invalid action requested");

            }
        } while (!(result != null || skipRest));
        if (result == null) 
            throw new EElGZipFatalError("Cannot create file");

        return result;
    }

    public final TElCustomFileSystemAdapter currentFSAdapter()  {
        // An adapter assigned via setFileSystemAdapter takes precedence; otherwise the built-in
        // disk adapter is used.
        TElCustomFileSystemAdapter result = null;
        if (FFileSystemAdapter != null) 
            result = FFileSystemAdapter;
        else 
            result = FDefaultFSAdapter;

        return result;
    }

    public final void doExtractionStreamNeeded(TElStream[] stm)  {
        if (FDiscardOutput) 
            return;

        // Chooses the output in this order: a stream already supplied through extract(TElStream),
        // then a file at FExtractionPath, then the extraction-stream event. If none applies,
        // stm[0] stays null and the caller raises "No output stream".
        if (FExtractionStream == null) 
        {
            stm[0] = null;
            if (FExtractionPath != null && FExtractionPath.length() > 0) 
            {
                stm[0] = createExtractionFile(FExtractionPath);
                // A skipped file leaves stm[0] null with FEndExtract set, so ownership is not
                // claimed for it.
                if (!FEndExtract) 
                    FOwnExtractionStream = true;

            }
            else 
            {
                if (FOnExtractionStreamNeeded.method.method != null) 
                {
                    FOwnExtractionStream = false;
                    // The stream returned by the handler is also stored in FExtractionStream, and
                    // internalExtract later drops it because it differs from the stream present
                    // when the pass started.
                    FExtractionStream = stm[0] = FOnExtractionStreamNeeded.invoke(this);
                }

            }

        }
        else 
            FOwnExtractionStream = false;

    }

    public final void doProgress(long processed, long total, TSBBoolean cancel)  {
        // cancel is reset before the event so a missing handler or one that leaves it untouched
        // never cancels.
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        if (FOnProgress.method.method != null) 
            FOnProgress.invoke(this, processed, total, cancel);

    }

    public final void doUserActionNeeded(int action, String msg, String param, TSBInteger newAction)  {
        // 4098 is the answer whenever no handler is set or the handler leaves newAction unchanged,
        // so callers treat that value as the result of an unhandled request.
        TSBInteger.assign(4098).fpcDeepCopy(newAction);
        if (FOnUserActionNeeded.method.method != null) 
            FOnUserActionNeeded.invoke(this, action, msg, param, newAction);

    }

    public final String filenameFromBytes(byte[] src)  {
        String result = "";
        // Bytes in the archive charset are converted to UTF-16LE by FFilenameFromArchiveConverter
        // and then decoded; null or empty input gives an empty string without using the converter.
        if (src != null && src.length != 0) 
        {
            TPlConverter converter = FFilenameFromArchiveConverter;
            AnsiString source = SBUtils.ansiStringOfBytes(src);
            AnsiString[] converted = new AnsiString[1];
            ArrayHelper.initObjectArray((Object[]) converted, 0);
            converter.convert(source, converted, (short)0);
            AnsiString strTemp = converted[0];
            // A null conversion result gives a length of 0, so the decoded string is empty.
            result = SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(strTemp), 0, (strTemp == null) ? 0 : strTemp.length());
            AnsiString[] convertedRef = new AnsiString[1];
            ArrayHelper.initObjectArray((Object[]) convertedRef, 0);
            convertedRef[0] = strTemp;
            SBUtils.releaseString(convertedRef);
            AnsiString[] emptyRef = new AnsiString[1];
            ArrayHelper.initObjectArray((Object[]) emptyRef, 0);
            emptyRef[0] = null;
            SBUtils.releaseString(emptyRef);
        }
        else 
            result = "";

        return result;
    }

    public final byte[] filenameToBytes(String src)  {
        byte[] result = null;
        // Inverse of filenameFromBytes: the string is encoded as UTF-16LE and converted to the
        // archive charset by FFilenameToArchiveConverter; null or empty input yields an empty
        // array.
        if (src == null || src.length() == 0) 
            result = SBUtils.emptyArray();
        else 
        {
            AnsiString source = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(src));
            TPlConverter converter = FFilenameToArchiveConverter;
            AnsiString[] converted = new AnsiString[1];
            ArrayHelper.initObjectArray((Object[]) converted, 0);
            converter.convert(source, converted, (short)0);
            AnsiString strTemp = converted[0];
            result = SBUtils.bytesOfAnsiString(strTemp);
            AnsiString[] convertedRef = new AnsiString[1];
            ArrayHelper.initObjectArray((Object[]) convertedRef, 0);
            convertedRef[0] = strTemp;
            SBUtils.releaseString(convertedRef);
            AnsiString[] sourceRef = new AnsiString[1];
            ArrayHelper.initObjectArray((Object[]) sourceRef, 0);
            sourceRef[0] = source;
            SBUtils.releaseString(sourceRef);
        }

        return result;
    }

    /**
     * Returns a reference to the TElGZipFileAttributes instance, containing various file attributes
     */
    public TElGZipFileAttributes getAttributes() {
        return FAttributes;
    }

    /**
     * Size of compressed data, excluding archive header
     */
    public long getCompressedSize() {
        return FCompressedSize;
    }

    /**
     * File system adapter
     */
    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }

    /**
     * Character set used to store filenames
     */
    public String getFilenamesCharset() {
        return FFilenamesCharset;
    }

    /**
     * Ignores GZIP errors
     */
    public boolean getIgnoreArchiveErrors() {
        return FIgnoreArchiveErrors;
    }

    /**
     * Lets developer know if there is an archive error.
     */
    public TSBGZipArchiveErrorEvent getOnArchiveError() {
        // Returns a copy, so changing the returned event does not alter the handler stored in this
        // reader.
        TSBGZipArchiveErrorEvent result = new TSBGZipArchiveErrorEvent();
        FOnArchiveError.fpcDeepCopy(result);
        return result;
    }

    /**
     * Allows developer to provide stream fot archive extraction.
     */
    public TSBGZipExtractionStreamNeededEvent getOnExtractionStreamNeeded() {
        TSBGZipExtractionStreamNeededEvent result = new TSBGZipExtractionStreamNeededEvent();
        FOnExtractionStreamNeeded.fpcDeepCopy(result);
        return result;
    }

    public final TSBGZipProgressEvent getOnProgress_2() {
        TSBGZipProgressEvent result = new TSBGZipProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    /**
     * Lets developer know if user action is needed.
     */
    public TSBGZipUserActionNeededEvent getOnUserActionNeeded() {
        TSBGZipUserActionNeededEvent result = new TSBGZipUserActionNeededEvent();
        FOnUserActionNeeded.fpcDeepCopy(result);
        return result;
    }

    public final void internalBeginExtraction(boolean discardOutput)  {
        TElStream[] streamRef = {null};
        // The output stream is resolved before anything else, so a skipped file returns without
        // moving the work stream or creating units.
        if (!discardOutput) 
        {
            streamRef[0] = FExtractionStream;
            doExtractionStreamNeeded(streamRef);
            FExtractionStream = streamRef[0];
            if (FEndExtract) 
                return;

            if (FExtractionStream == null) 
                throw new EElGZipError("No output stream");

        }

        // internalOpen leaves the stream at position 0, so each pass, including a retry, has to
        // seek back to the body start.
        FWorkStream.setPosition(FBodyPos);
        // Units are built after the output stream is known because the unit takes
        // FExtractionStream as its output at creation.
        createExtractionProcessingUnits();
        // With a single unit, the last unit is also the first one, so the only decoder writes
        // nowhere while still updating its CRC.
        if (discardOutput) 
            ((TElGZipDecompressingUnit) ListEndAccessor.getItemFromEnd(FProcessingUnits, 1)).setOutputStream(null);

        FProcessed = 0;
        // Buffer size matches the largest chunk requested by internalUpdateExtraction.
        FBuffer = (byte[]) ArrayHelper.resizeArray(FBuffer, new byte[65536], false, true);
    }

    public final void internalExtract()  {
        TSBInteger action = new TSBInteger();
        boolean doAgain = false;
        int errCode = 0;
        // Saved so the finally block can tell a caller-supplied stream, which is kept, from one
        // obtained from the event handler during this pass, which is dropped.
        TElStream initialStream = FExtractionStream;
        TSBInteger.assign(0).fpcDeepCopy(action);
        FEndExtract = false;
        // Once a check has failed, further passes within the same check do nothing.
        if (FCheckingArchive && FArchiveCheckFailed) 
            return;

        do 
        {
            try 
            {
                doAgain = true;
                try 
                {
                    errCode = 0;
                    internalBeginExtraction(FDiscardOutput);
                    if (!FEndExtract) 
                    {
                        // Example: with a body of 150000 bytes the loop reads 65536, 65536 and
                        // 18928 bytes before the finish step.
                        while (FCompressedSize > FProcessed)
                            internalUpdateExtraction();

                        internalFinishExtraction();
                    }
                    else 
                        errCode = 2; // extraction skipped

                } finally 
                {
                    // Cleanup happens on success and on failure, so a retry starts with fresh
                    // units and a freshly resolved output stream.
                    clearProcessingUnits();
                    if (FOwnExtractionStream) 
                    {
                        if (FExtractionStream != null) 
                        {
                            Object[] extractionStreamRef = {FExtractionStream};
                            SBUtils.freeAndNil(extractionStreamRef);
                            FExtractionStream = (TElStream) extractionStreamRef[0];
                        }

                    }
                    else if (FExtractionStream != initialStream)
                        FExtractionStream = null;

                }
                if (errCode != 0) 
                    return;

                doAgain = false;
                // Compares the trailer CRC read at open with the CRC produced by decoding.
                if (FAttributes.getCRC32() != FExtractionCRC) 
                {
                    if (FCheckingArchive) 
                    {
                        FArchiveCheckFailed = true;
                        return;
                    }

                    // 4099 reruns the whole extraction from the body start; 4097 accepts the
                    // output as it is; any other answer, including the default 4098 when no
                    // handler is set, throws a fatal error.
                    doUserActionNeeded(4102, "CRC mismatch", "", action);
                    if (TSBInteger.equal(action, 4099)) 
                        doAgain = true;
                    else if (TSBInteger.not_equal(action, 4097)) 
                        throw new EElGZipFatalError("CRC mismatch");
                    else 
                        doAgain = false;

                }

            } 
            catch(EElGZipOperationCancelledError e){
                throw e;
            }
            catch(EElGZipFatalError e){
                throw e;
            } 
            catch(java.lang.Exception e) { 
                if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                    throw e;
                // Other failures offer the same retry (4099) or give up (4097) choice; giving up
                // ends extraction silently, and anything else rethrows the original exception.
                doUserActionNeeded(4097, e.getMessage(), "", action);
                if (TSBInteger.equal(action, 4099)) 
                    doAgain = true;
                else if (TSBInteger.equal(action, 4097)) 
                    doAgain = false;
                else 
                    throw e;

            }
        } while (!(!doAgain));
    }

    public final void internalFinishExtraction()  {
        // Every unit is finalized before the CRC is read, and the CRC comes from the last unit in
        // the list.
        int last = FProcessingUnits.getCount() - 1;
        int i = 0;
        if (i <= last) 
            do 
            {
                ((TElGZipDecompressingUnit) FProcessingUnits.getItem(i)).finalizeProcessing();
                i++;
            } while (!(i > last));
        i = FProcessingUnits.getCount() - 1;
        FExtractionCRC = ((TElGZipDecompressingUnit) FProcessingUnits.getItem(i)).getCRC32();
    }

    public final void internalOpen()  {
        byte[] tmp = new byte[0];
        byte[] tmp2 = new byte[0];
        // The header is parsed from offset 0 following the gzip layout: two magic bytes, method,
        // flags, 4-byte modification time, extra-flags byte and OS byte, then the optional fields
        // chosen by the flags.
        FWorkStream.setPosition(0);
        tmp = (byte[]) ArrayHelper.resizeArray(tmp, new byte[4], false, true);
        FWorkStream.read(tmp, 0, 4);
        // Only the two magic bytes are checked; the method byte at index 2 is read but not
        // validated.
        if ((tmp[0] & 0xFF) != 0x1F || (tmp[1] & 0xFF) != 0x8B) 
            throw new EElGZipFatalError("Invalid gzip header");

        FAttributes = new TElGZipFileAttributes();
        FAttributes.setFlag((byte)(tmp[3] & 0xFF));
        FWorkStream.read(tmp, 0, 4);
        FAttributes.setModifyTime(SBDateUtils.unixTimeToDateTime(SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(tmp))));
        tmp = (byte[]) ArrayHelper.resizeArray(tmp, new byte[2], false, true);
        FWorkStream.read(tmp, 0, 2);
        FAttributes.setExtraFlag((byte)(tmp[0] & 0xFF));
        FAttributes.setFileSystemCode((byte)(tmp[1] & 0xFF));
        // The optional extra field is a 2-byte length followed by that many bytes, and a copy of
        // those bytes is kept.
        if (FAttributes.getHasExtra()) 
        {
            tmp2 = (byte[]) ArrayHelper.resizeArray(tmp, new byte[2], false, true);
            FWorkStream.read(tmp2, 0, 2);
            int l = (int)SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(tmp2));
            tmp = (byte[]) ArrayHelper.resizeArray(tmp2, new byte[l], false, true);
            FWorkStream.read(tmp, 0, l);
            FAttributes.setExtraField(SBBufferUtils.cloneArray(tmp));
        }

        if (FAttributes.getHasName()) 
        {
            // zero-terminated name, read byte by byte
            tmp = new byte[0];
            do 
            {
                tmp = (byte[]) ArrayHelper.resizeArray(tmp, new byte[((tmp != null) ? tmp.length : 0) + 1], false, true);
                FWorkStream.read(tmp, ((tmp != null) ? tmp.length : 0) - 1, 1);
            } while (!((tmp[((tmp != null) ? tmp.length : 0) - 1] & 0xFF) == 0));
            FAttributes.setFileName(filenameFromBytes(SBBufferUtils.trimTrailingZeros(tmp)));
        }

        // The comment uses the same zero-terminated form as the name and is decoded with the
        // filename charset.
        if (FAttributes.getHasComment()) 
        {
            tmp = new byte[0];
            do 
            {
                tmp = (byte[]) ArrayHelper.resizeArray(tmp, new byte[((tmp != null) ? tmp.length : 0) + 1], false, true);
                FWorkStream.read(tmp, ((tmp != null) ? tmp.length : 0) - 1, 1);
            } while (!((tmp[((tmp != null) ? tmp.length : 0) - 1] & 0xFF) == 0));
            FAttributes.setComment(filenameFromBytes(SBBufferUtils.trimTrailingZeros(tmp)));
        }

        // The optional 2-byte header CRC is stored but not verified here.
        if (FAttributes.getHasCRC()) 
        {
            tmp = (byte[]) ArrayHelper.resizeArray(tmp, new byte[2], false, true);
            FWorkStream.read(tmp, 0, 2);
            FAttributes.setCRC16((int)SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(tmp)));
        }

        FBodyPos = FWorkStream.getPosition();
        long gzStart = FWorkStream.getPosition();
        // Example: a 100-byte file with a 10-byte header and no optional fields gives a body start
        // of 10 and a compressed size of 100 - 10 - 8 = 82.
        FCompressedSize = SBStreams.streamSize(FWorkStream) - gzStart - 8;
        // trailer: CRC32 and uncompressed size
        FWorkStream.seek(-8, TSBSeekOrigin.soFromEnd);
        tmp2 = (byte[]) ArrayHelper.resizeArray(tmp, new byte[4], false, true);
        FWorkStream.read(tmp2, 0, 4);
        FAttributes.setCRC32((int)SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(tmp2)));
        FWorkStream.read(tmp2, 0, 4);
        FAttributes.setFileSize(SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(tmp2)));
        // Resetting to 0 means a later extraction must seek to FBodyPos first, which
        // internalBeginExtraction does.
        FWorkStream.setPosition(0);
    }

    public final void internalUpdateExtraction()  {
        int chunkSize = 0;
        TSBBoolean cancel = new TSBBoolean();
        int[] count = new int[1];
        long remaining = FCompressedSize - FProcessed;
        // The chunk never goes beyond what is left of the body, so the trailer is never fed to the
        // decoder.
        chunkSize = (remaining >= 65536) ? 65536 : ((int) remaining);
        count[0] = FWorkStream.read(FBuffer, 0, chunkSize);
        ((TElGZipDecompressingUnit) FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, count);
        chunkSize = count[0];
        FProcessed = FProcessed + chunkSize;
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        // Progress is reported after each chunk, counted in compressed bytes against the body
        // size.
        doProgress(FProcessed, FCompressedSize, cancel);
        if (TSBBoolean.assign(cancel)) 
            throw new EElGZipOperationCancelledError("Synchronous operation has been cancelled");

    }

    public final void setFileSystemAdapter(TElCustomFileSystemAdapter newValue)  {
        FFileSystemAdapter = newValue;
    }

    public final void setFilenamesCharset(String value)  {
        // A null or empty charset is ignored and the previous setting stays in effect.
        if (value == null || value.length() <= 0) 
            return;

        FFilenamesCharset = value;
        // Both converters change together: one converts from unicode to the archive charset for
        // writing names, and the other converts back.
        FFilenameToArchiveConverter.setSrcCharsetName("unicode");
        FFilenameToArchiveConverter.setDstCharsetName(value);
        FFilenameFromArchiveConverter.setSrcCharsetName(value);
        FFilenameFromArchiveConverter.setDstCharsetName("unicode");
    }

    /**
     * Ignores GZIP errors
     */
    public void setIgnoreArchiveErrors(boolean newValue) {
        FIgnoreArchiveErrors = newValue;
    }

    /**
     * Lets developer know if there is an archive error.
     */
    public void setOnArchiveError(TSBGZipArchiveErrorEvent newValue) {
        newValue.fpcDeepCopy(FOnArchiveError);
    }

    /**
     * Allows developer to provide stream fot archive extraction.
     */
    public void setOnExtractionStreamNeeded(TSBGZipExtractionStreamNeededEvent newValue) {
        newValue.fpcDeepCopy(FOnExtractionStreamNeeded);
    }

    public final void setOnProgress(TSBGZipProgressEvent value)  {
        TSBGZipProgressEvent tempObj = new TSBGZipProgressEvent();
        // Copies through a temporary so FOnProgress receives its own copy of the handler.
        value.fpcDeepCopy(tempObj);
        tempObj.fpcDeepCopy(FOnProgress);
    }

    /**
     * Lets developer know if user action is needed.
     */
    public void setOnUserActionNeeded(TSBGZipUserActionNeededEvent newValue) {
        newValue.fpcDeepCopy(FOnUserActionNeeded);
    }

    @Override
    public void Destroy()  {
        if (getOpened()) 
            close();

        // Only the reference to the extraction stream is cleared below: an owned stream was
        // already freed at the end of internalExtract, and any other stream belongs to its
        // supplier.
        Object[] unitsRef = {FProcessingUnits};
        SBUtils.freeAndNil(unitsRef);
        FProcessingUnits = (ArrayList) unitsRef[0];
        Object[] defaultAdapterRef = {FDefaultFSAdapter};
        SBUtils.freeAndNil(defaultAdapterRef);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) defaultAdapterRef[0];
        Object[] toArchiveConverterRef = {FFilenameToArchiveConverter};
        SBUtils.freeAndNil(toArchiveConverterRef);
        FFilenameToArchiveConverter = (TPlConverter) toArchiveConverterRef[0];
        Object[] fromArchiveConverterRef = {FFilenameFromArchiveConverter};
        SBUtils.freeAndNil(fromArchiveConverterRef);
        FFilenameFromArchiveConverter = (TPlConverter) fromArchiveConverterRef[0];
        String[] charsetRef = new String[1];
        ArrayHelper.initStringArray(charsetRef, 0);
        charsetRef[0] = FFilenamesCharset;
        SBUtils.releaseString(charsetRef);
        FFilenamesCharset = charsetRef[0];
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = FBuffer;
        SBUtils.releaseArray(bufferRef);
        FBuffer = bufferRef[0];
        String[] pathRef = new String[1];
        ArrayHelper.initStringArray(pathRef, 0);
        pathRef[0] = FExtractionPath;
        SBUtils.releaseString(pathRef);
        FExtractionPath = pathRef[0];
        // An adapter assigned through setFileSystemAdapter is freed here as well, so the reader
        // takes ownership of it.
        Object[] adapterRef = {FFileSystemAdapter};
        SBUtils.freeAndNil(adapterRef);
        FFileSystemAdapter = (TElCustomFileSystemAdapter) adapterRef[0];
        FExtractionStream = null;
        super.Destroy();
    }

    /**
     * Sets up the same initial state as the no-argument constructor; the childObject argument is
     * not read here.
     */
    public TElGZipReader(TSBBaseObject childObject) {
        FWorkStream = null;
        FDiscardOutput = false;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;
        new TSBGZipProgressEvent().fpcDeepCopy(FOnProgress);
        FProcessingUnits = new ArrayList();
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FAttributes = null;
        FCompressedSize = 0;
        // Errors are ignored by default, and filenames default to UTF-8 through the
        // setFilenamesCharset call below.
        FIgnoreArchiveErrors = true;
        FExtractionPath = "";
        FExtractionStream = null;
        new TSBGZipExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
        new TSBGZipUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
        FDiscardOutput = false;
        FCheckingArchive = false;
        FArchiveCheckFailed = false;
        FFilenameToArchiveConverter = new TPlConverter();
        FFilenameFromArchiveConverter = new TPlConverter();
        setFilenamesCharset("utf-8");
    }

    /**
     * Extracts archive to stream
     */
    public final void extract(TElStream stm)  {
        if (FNewArchive) 
            throw new EElGZipError("Can't extract from new archive");

        // Clearing the path makes doExtractionStreamNeeded use this stream as it is and never take
        // ownership of it.
        FExtractionStream = stm;
        FExtractionPath = "";
        internalExtract();
    }

    /**
     * Extracts contents of the archive
     */
    public final void extract(String inputPath, String outputPath)  {
        if (FNewArchive) 
            throw new EElGZipError("Can't extract from new archive");

        FExtractionStream = null;
        // With no input path, a non-empty output path is used as the target file, and with both
        // empty the output comes from the extraction-stream event.
        if (inputPath == null || inputPath.length() <= 0) 
        {
            if (outputPath == null || outputPath.length() <= 0) 
                FExtractionPath = "";
            else 
            {
                FExtractionPath = outputPath;
                if (SBStrUtils.pathIsDirectory(outputPath)) 
                    throw new EElGZipFatalError("Not correctly set output file");

            }

        }
        else 
        {
            // A non-empty input path is treated as a folder. Without an output name, the last part
            // of the stored name is used; for example "/tmp" with stored name "docs/a.txt" becomes
            // "/tmp" joined with "a.txt". This requires an open archive so that FAttributes is
            // set.
            if (outputPath == null || outputPath.length() <= 0) 
                outputPath = storedNameToFileName(FAttributes.getFileName());

            FExtractionPath = SBStrUtils.pathConcatenate(inputPath, outputPath);
            if (SBStrUtils.pathIsDirectory(FExtractionPath)) 
                throw new EElGZipFatalError("Not correctly set output file");

        }

        internalExtract();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Opens archive for reading or writing
     */
    @Override
    public void open(String filePath, boolean isReadOnly)  {
        int err = 0;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6)) 
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        // The value is compared against 1, and tickCounter runs for any other value.
        if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0) 
            SBArcBase.tickCounter();

        TElCustomFileSystemAdapter fs = currentFSAdapter();
        // A writable open uses mode 3 with exclusive sharing, and a read-only open uses mode 1 and
        // denies writing to others; either way a nonzero result raises an adapter error.
        if (!isReadOnly) 
        {
            TElVFSOutputFileStream tempObj = new TElVFSOutputFileStream();
            try 
            {
                err = fs.getFileStream(filePath, 3, TSBFileShareMode.ssmExclusive, tempObj);
                FWorkStream = tempObj.Stream;
            } finally 
            {
                Object[] tempObjRef = {tempObj};
                SBUtils.freeAndNil(tempObjRef);
            }
            if (err != 0) 
                SBCustomFSAdapter.raiseVFSAdapterError(err, filePath);

        }
        else 
        {
            TElVFSOutputFileStream tempObj = new TElVFSOutputFileStream();
            try 
            {
                err = fs.getFileStream(filePath, 1, TSBFileShareMode.ssmDenyWrite, tempObj);
                FWorkStream = tempObj.Stream;
            } finally 
            {
                Object[] tempObjRef = {tempObj};
                SBUtils.freeAndNil(tempObjRef);
            }
            if (err != 0) 
                SBCustomFSAdapter.raiseVFSAdapterError(err, filePath);

        }

        FIsReadOnly = isReadOnly;
        // The reader owns a stream it opened by path, so close frees it.
        FOwnStream = true;
        try 
        {
            internalOpen();
            FOpened = true;
        } catch(Throwable e) { 
            Object[] workStreamRef = {FWorkStream};
            SBUtils.freeAndNil(workStreamRef);
            FWorkStream = (TElStream) workStreamRef[0];
            throw e;
        }
    }

    /**
     * Opens an archive for reading
     */
    @Override
    public void open(TElStream stm)  {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6)) 
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0) 
            SBArcBase.tickCounter();

        // The caller keeps ownership of this stream; if internalOpen throws here, nothing is freed
        // and FOpened stays false.
        FWorkStream = stm;
        FIsReadOnly = false;
        FOwnStream = false;
        internalOpen();
        FOpened = true;
    }

    private static String storedNameToFileName(String name)  {
        if (name == null || name.length() == 0) 
            return name;

        // Both slash kinds are treated as separators; for example "a/b\\c.txt" gives "c.txt".
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String result = name.substring(sep + 1);
        // A name that ends in a separator, or that is "." or "..", cannot become a file name
        // inside the input folder, so it is rejected.
        if (result.length() == 0 || result.equals(".") || result.equals("..")) 
            throw new EElGZipFatalError("Not correctly set output file");

        return result;
    }

    private void createExtractionProcessingUnits()  {
        clearProcessingUnits();
        // A placeholder slot is added and then replaced by the unit, and the single unit is fed
        // the chunks, supplies the CRC, and writes to FExtractionStream.
        FProcessingUnits.add((byte[]) null);
        FProcessingUnits.setItem(0, new TElGZipDecompressingUnit());
        ((TElGZipDecompressingUnit) FProcessingUnits.getItem(0)).setOutputStream(FExtractionStream);
        int last = FProcessingUnits.getCount() - 1;
        int i = 0;
        if (i <= last) 
            do 
            {
                ((TElGZipDecompressingUnit) FProcessingUnits.getItem(i)).initializeProcessing();
                i++;
            } while (!(i > last));
    }

    /**
     * Creates and initializes the component
     */
    public TElGZipReader() {
        FWorkStream = null;
        FDiscardOutput = false;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;
        new TSBGZipProgressEvent().fpcDeepCopy(FOnProgress);
        FProcessingUnits = new ArrayList();
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        FAttributes = null;
        FCompressedSize = 0;
        FIgnoreArchiveErrors = true;
        FExtractionPath = "";
        FExtractionStream = null;
        new TSBGZipExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
        new TSBGZipUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
        FDiscardOutput = false;
        FCheckingArchive = false;
        FArchiveCheckFailed = false;
        FFilenameToArchiveConverter = new TPlConverter();
        FFilenameFromArchiveConverter = new TPlConverter();
        setFilenamesCharset("utf-8");
    }
}
