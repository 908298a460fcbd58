/*
 * Implements HTTP content encoding and decoding for deflate and gzip bodies, streaming the body
 * through zlib one chunk at a time. The call order is: set the gzip flag and compression level,
 * call initialize, pass chunks through encodeData or decodeData, then call Destroy. The decoder
 * starts in raw-deflate mode. It first strips a gzip header with the skipHeader/skipGZHeader state
 * machine, then hands the remaining bytes to inflate. Compressed bytes that inflate has not yet
 * consumed are carried between calls in FZLibBuffer. The encoder compresses each chunk through
 * FCtx. A call with size zero finishes the stream, and for gzip it also appends the CRC and length
 * trailer.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZCommonUnit;
import obnorix.Base.SBZUncompressUnit;
import obnorix.Base.SBZlib;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TZStreamRec;
import obnorix.Base.TZlibContext;

public class TElHTTPCompressedProcessor extends TElHTTPEncodingProcessor {
    /**
     * Only stored and returned by the accessors shown here. reset clears it to false.
     */
    protected boolean FDeflated;
    protected boolean FGZipped;
    /**
     * Running CRC-32 of all uncompressed input to the encoder. It is seeded with -1 and inverted
     * only when the gzip trailer is written.
     */
    protected int FCRC32Res;
    /**
     * Total count of uncompressed bytes fed to the encoder. Its low 32 bits become the gzip
     * trailer's length field, so it wraps on overflow without affecting the value written.
     */
    protected int FSize;
    protected TZStreamRec FZLibStream;
    /**
     * Compressed input that inflate has not consumed yet. Each decodeData call appends new data
     * behind these leftover bytes.
     */
    protected byte[] FZLibBuffer;
    /**
     * Header bytes held across decodeData calls until a header stage can be parsed. skipHeader
     * trims bytes off the front as stages complete.
     */
    protected byte[] FGZBuffer;
    /**
     * Current stage of the gzip header parser. Its ordinal is compared with 0 (nothing parsed yet)
     * and with 9 (header fully skipped).
     */
    protected TGZHeaderSkipped FGZHeaderSkipped;
    protected TZlibContext FCtx = new TZlibContext();
    /**
     * Copy of the gzip flags byte. skipGZHeader clears each optional-field bit once that field has
     * been consumed.
     */
    protected byte FGZipFlags;
    /**
     * Collects the first bytes of a gzip body until at least ten are available, which is the
     * length of the fixed gzip header.
     */
    protected byte[] FHeader;
    /**
     * Bytes of the gzip extra field still to be skipped. Skipping can continue into later calls.
     */
    protected int FGZSkipBytes;
    protected int FCompLevel;
    protected boolean FInitialized = false;
    /**
     * Starts as true so that reset and Destroy do nothing with zlib until initialize has created a
     * stream.
     */
    protected boolean FFinalized = true;
    /**
     * In the encoder it means the gzip header has not been emitted yet. In the decoder it allows
     * the single zlib-framing retry on the first inflate.
     */
    protected boolean FFirstCall;

    /**
     * Returns a compression output buffer size that covers incompressible input: size plus
     * size/4096 plus size/16384 plus 11. For example, 65536 input bytes give 65536+16+4+11 =
     * 65567.
     */
    public static final int outputEstimation(HttpsCommonVars state, int size) {
        int result;
        result = size + (size >>> 12) + (size >>> 14) + 5 + 6;
        return result;
    }
    
    @Override
    public void Destroy() {
        byte[] tmp = new byte[0];
        // reset releases the zlib stream or context and clears FInitialized and FFinalized, so it
        // must run before the working buffers below are released.
        reset();
        try {
            if (FInitialized) {
                FInitialized = false;
                if (!FFinalized) {
                    if (!FIsEncoder) {
                        TZStreamRec[] streamHolder = new TZStreamRec[] { FZLibStream };
                        SBZUncompressUnit.inflateEnd(streamHolder);
                        FZLibStream = streamHolder[0];
                    }
                    else {
                        tmp = (byte[]) ArrayHelper.resize(tmp, new byte[65535], false, true);
                        byte[][] outHolder = new byte[1][];
                        ArrayHelper.initElement(outHolder, 0);
                        outHolder[0] = tmp;
                        SBZlib.finalizeCompressionEx(FCtx, outHolder, new int[] { 65535 });
                        tmp = outHolder[0];
                    }
                    
                }
                
            }
            
        }
        catch (Exception ex) {
            // The exception is rethrown only when the default handler returns true. Otherwise it
            // is swallowed, so the buffers are still released and super.Destroy still runs.
            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                throw ex;
            }
        }
        byte[][] gzBufferHolder = new byte[1][];
        ArrayHelper.initElement(gzBufferHolder, 0);
        gzBufferHolder[0] = FGZBuffer;
        SBUtils.releaseArray(gzBufferHolder);
        FGZBuffer = gzBufferHolder[0];
        byte[][] zlibBufferHolder = new byte[1][];
        ArrayHelper.initElement(zlibBufferHolder, 0);
        zlibBufferHolder[0] = FZLibBuffer;
        SBUtils.releaseArray(zlibBufferHolder);
        FZLibBuffer = zlibBufferHolder[0];
        super.Destroy();
    }
    
    @Override
    public byte[] decodeData(byte[] buffer, int offset, int size, int[] processed, TSBBoolean endReached) {
        byte[] localResult = SBUtils.emptyArray();
        byte[] emptyOut = new byte[0];
        TSBBoolean endFlag = null;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon",
                    "TElHTTPCompressedProcessor", "DecodeData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon",
                    "TElHTTPCompressedProcessor", "DecodeData", buffer, offset, size);
        }
        
        // processed stays 0 on the early returns below, including the returns where the bytes were
        // kept in FHeader or FGZBuffer for a later call.
        processed[0] = 0;
        // endReached is written with fpcDeepCopy so the value reaches the caller's object instead
        // of replacing a local reference. It is first set to false here.
        if (TSBBoolean.not(endReached)) {
            endFlag = TSBBoolean.assign(false);
            endFlag.fpcDeepCopy(endReached);
        }
        
        byte[] input = SBStrUtils.sbCopy(buffer, offset, size);
        // A gzip body arriving in pieces shorter than the ten-byte fixed header is accumulated
        // first. For example, chunks of 4 and then 7 bytes: the first is stored (4<10), and the
        // second makes 11, so both go on to header parsing. This only happens while the parser
        // stage is still 0.
        if (FGZipped && (size + (FHeader != null ? FHeader.length : 0) < 10) && FGZHeaderSkipped.fpcOrdinal() == 0) {
            FHeader = SBBufferUtils.sbConcatArrays(FHeader, input);
            return localResult;
        }
        
        // Buffered header bytes are placed in front of the new input and FHeader is emptied, so
        // they are parsed exactly once.
        if (FGZipped && (FHeader != null) && (FHeader.length > 0)) {
            input = SBBufferUtils.sbConcatArrays(FHeader, input);
            FHeader = new byte[0];
        }
        
        if (FGZipped) {
            byte[][] headerHolder = new byte[1][];
            ArrayHelper.initElement(headerHolder, 0);
            headerHolder[0] = input;
            // skipHeader replaces input with only the bytes after the gzip header. It returns
            // false while the header is still incomplete, and in that case the bytes are kept in
            // FGZBuffer.
            boolean headerSkipped = skipHeader(headerHolder);
            input = headerHolder[0];
            if (!headerSkipped) {
                return localResult;
            }
            
        }
        
        if ((input == null) || (input.length == 0)) {
            return localResult;
        }
        
        localResult = new byte[0];
        // Appends the new compressed bytes after any unconsumed leftovers, so inflate always sees
        // the stream in order.
        int ptr = FZLibBuffer != null ? FZLibBuffer.length : 0;
        FZLibBuffer = (byte[]) ArrayHelper.resize(FZLibBuffer, 
                new byte[(FZLibBuffer != null ? FZLibBuffer.length : 0) + (input != null ? input.length : 0)], false, true);
        SBBufferUtils.sbMove(input, 0, FZLibBuffer, ptr, input != null ? input.length : 0);
        // A 32768-byte output window is reused for every inflate round. The bytes produced in each
        // round are copied into localResult.
        byte[] outBuffer = (byte[]) ArrayHelper.resize(emptyOut, new byte[32768], false, true);
        FZLibStream.next_in = FZLibBuffer;
        FZLibStream.next_in_index = 0;
        FZLibStream.avail_in = FZLibBuffer != null ? FZLibBuffer.length : 0;
        FZLibStream.next_out = outBuffer;
        FZLibStream.next_out_index = 0;
        FZLibStream.avail_out = 32768;
        int zlibError;
        do {
            
            TZStreamRec[] streamHolder = new TZStreamRec[] { FZLibStream };
            zlibError = SBZUncompressUnit.inflate(streamHolder, 2);
            FZLibStream = streamHolder[0];
            // raw inflate failed on data with a zlib header: retry with zlib framing
            if (!((zlibError == SBZCommonUnit.Z_OK) || (zlibError == SBZCommonUnit.Z_STREAM_END)) && FFirstCall && (size >= 2) && (((buffer[offset + 1] & 0xFF) | ((buffer[offset] & 0xFF) << 8)) == 0x789C)) {
                reinitializeDecompression();
                FZLibStream.next_in = FZLibBuffer;
                FZLibStream.next_in_index = 0;
                FZLibStream.avail_in = FZLibBuffer != null ? FZLibBuffer.length : 0;
                FZLibStream.next_out = outBuffer;
                FZLibStream.next_out_index = 0;
                FZLibStream.avail_out = 32768;
                TZStreamRec[] retryHolder = new TZStreamRec[] { FZLibStream };
                zlibError = SBZUncompressUnit.inflate(retryHolder, 2);
                FZLibStream = retryHolder[0];
            }
            
            // Cleared after the first round, so a later inflate error is reported instead of
            // retried.
            FFirstCall = false;
            if ((zlibError == SBZCommonUnit.Z_OK) || (zlibError == SBZCommonUnit.Z_STREAM_END)) {
                // Bytes produced equal the window length minus avail_out. For example, avail_out
                // 30000 leaves 2768 new bytes, which are appended to localResult.
                if ((outBuffer != null ? outBuffer.length : 0) > FZLibStream.avail_out) {
                    ptr = localResult != null ? localResult.length : 0;
                    localResult = (byte[]) ArrayHelper.resize(localResult, 
                            new byte[(outBuffer != null ? outBuffer.length : 0) + ptr - FZLibStream.avail_out], false, 
                            true);
                    SBBufferUtils.sbMove(outBuffer, 0, localResult, ptr, 
                            (outBuffer != null ? outBuffer.length : 0) - FZLibStream.avail_out);
                }
                
            }
            
            // Unconsumed input is shifted to the front of FZLibBuffer and the buffer is trimmed to
            // avail_in. For example, with 100 bytes buffered and avail_in 40, bytes 60..99 become
            // 0..39 and are kept for the next round or the next call.
            ptr = ((FZLibStream.avail_in > 0)? FZLibStream.avail_in : 0);
            if (ptr <= 0) {
                FZLibBuffer = new byte[0];
            }
            else {
                SBBufferUtils.sbMove(FZLibBuffer, (FZLibBuffer != null ? FZLibBuffer.length : 0) - FZLibStream.avail_in, FZLibBuffer, 
                        0, FZLibStream.avail_in);
                FZLibBuffer = (byte[]) ArrayHelper.resize(FZLibBuffer, new byte[FZLibStream.avail_in], false, true);
            }
            
            // On Z_OK with input left, the stream pointers are reset to the fresh window and the
            // trimmed buffer for another round. The loop ends on any other result, including
            // Z_STREAM_END, or once all input has been consumed.
            if (zlibError == SBZCommonUnit.Z_OK) {
                ptr =  ((FZLibStream.avail_in > 0)? FZLibStream.avail_in : 0);
                if (ptr <= 0) {
                    FZLibBuffer = new byte[0];
                }
                else {
                    FZLibStream.next_out = outBuffer;
                    FZLibStream.avail_out = 32768;
                    FZLibStream.next_out_index = 0;
                    FZLibStream.next_in = FZLibBuffer;
                    FZLibStream.next_in_index = 0;
                }
                
            }
            
        }
        while (!((zlibError != SBZCommonUnit.Z_OK) || (FZLibStream.avail_in == 0)));
        byte[][] outHolder = new byte[1][];
        ArrayHelper.initElement(outHolder, 0);
        outHolder[0] = outBuffer;
        SBUtils.releaseArray(outHolder);
        outBuffer = outHolder[0];
        byte[][] inputHolder = new byte[1][];
        ArrayHelper.initElement(inputHolder, 0);
        inputHolder[0] = input;
        SBUtils.releaseArray(inputHolder);
        input = inputHolder[0];
        // Any result other than Z_OK or Z_STREAM_END raises the compression error. The temporary
        // buffers have already been released when this is checked.
        if (!((zlibError == SBZCommonUnit.Z_OK) || (zlibError == SBZCommonUnit.Z_STREAM_END))) {
            throw new EElHTTPSCompressionError(100357, "Cannot inflate compressed data.");
        }
        
        // endReached becomes true only when inflate reported Z_STREAM_END in the last round.
        if (TSBBoolean.not(endReached)) {
            endFlag = TSBBoolean.assign(zlibError == SBZCommonUnit.Z_STREAM_END);
            endFlag.fpcDeepCopy(endReached);
        }
        
        // The whole chunk counts as processed because every byte has either been inflated or kept
        // in FZLibBuffer.
        processed[0] = size;
        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", new String[] { "" }[0] + "Processed: " + SBStrUtils.intToStr(processed[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", new String[] { "" }[0] + "EndReached: " + SBUtils.sbBoolToStr(TSBBoolean.assign(endReached)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", 
                    "TElHTTPCompressedProcessor", "DecodeData", localResult, 0, 
                    localResult != null ? localResult.length : 0);
        }
        
        return localResult;
    }
    
    @Override
    public byte[] encodeData(byte[] buffer, int offset, int size) {
        HttpsCommonVars state = new HttpsCommonVars();
        int outSize = 0;
        byte[] result = new byte[0];
        byte[] tmp1 = new byte[0];
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", 
                    "TElHTTPCompressedProcessor", "EncodeData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", 
                    "TElHTTPCompressedProcessor", "EncodeData", buffer, offset, size);
        }
        
        byte[] input = SBUtils.emptyArray();
        // A non-empty chunk is compressed. An empty chunk after earlier calls finishes the stream.
        // An empty gzip chunk before any data emits only the header. An empty non-gzip first call
        // returns an empty array.
        if (size != 0) {
            input = SBStrUtils.sbCopy(buffer, offset, size);
            if ((input == null) || (input.length == 0)) {
                return result;
            }
            
            byte[] header = new byte[0];
            int ptr = 0;
            if (FGZipped) {
                // The CRC and byte count cover the uncompressed input, as the gzip trailer
                // requires, and they accumulate across calls.
                FCRC32Res = SBCRC.crc32(input, 0, input != null ? input.length : 0, FCRC32Res);
                FSize += input != null ? input.length : 0;
                if (FFirstCall) {
                    /*
                    $1F, $8B, 8 - deflate method, 0 - flags, 0, 0, 0, 0 - timestamp, 0 - extra flags, $FF
                    */
                    header = (byte[]) ArrayHelper.resize(header, new byte[10], false, true);
                    header[ptr] = ((byte)(0x1F));
                    ptr++;
                    header[ptr] = ((byte)(0x8B));
                    ptr++;
                    header[ptr] = 8;
                    ptr++;
                    header[ptr] = 0;
                    ptr++;
                    header[ptr] = 0;
                    ptr++;
                    header[ptr] = 0;
                    ptr++;
                    header[ptr] = 0;
                    ptr++;
                    header[ptr] = 0;
                    ptr++;
                    header[ptr] = 0;
                    ptr++;
                    header[ptr] = ((byte)((int)(0xFF)));
                    FFirstCall = false;
                }
                
            }
            
            // Sizes the scratch buffer for the worst case, and compress reports the real length
            // back through outSizeHolder.
            outSize = outputEstimation(state, input != null ? input.length : 0);
            tmp1 = (byte[]) ArrayHelper.resize(tmp1, new byte[outSize], false, true);
            byte[][] compressedHolder = new byte[1][];
            ArrayHelper.initElement(compressedHolder, 0);
            compressedHolder[0] = tmp1;
            int[] outSizeHolder = new int[] { outSize };
            SBZlib.compress(FCtx, input, input != null ? input.length : 0, compressedHolder, outSizeHolder);
            tmp1 = compressedHolder[0];
            outSize = outSizeHolder[0];
            // The result is sized to header length plus compressed length, and the compressed
            // bytes are placed after the header. When FFirstCall was already false the header is
            // empty, and the result is just the compressed bytes.
            result = (byte[]) ArrayHelper.resize(header, new byte[header.length + outSize], false, true);
            SBBufferUtils.sbMove(tmp1, 0, result, header.length, outSize);
            FFirstCall = false;
        } else if (!FFirstCall) {
            //final call
            result = (byte[]) ArrayHelper.resize(result, new byte[65535], false, true);
            byte[][] finalHolder = new byte[1][];
            ArrayHelper.initElement(finalHolder, 0);
            finalHolder[0] = result;
            int[] finalSizeHolder = new int[] { 65535 };
            SBZlib.finalizeCompressionEx(FCtx, finalHolder, finalSizeHolder);
            result = finalHolder[0];
            outSize = finalSizeHolder[0];
            // Marks the context as finished so that reset and Destroy do not finalize it a second
            // time.
            FFinalized = true;
            result = (byte[]) ArrayHelper.resize(result, new byte[outSize], false, true);
            if (FGZipped) {
                result = (byte[]) ArrayHelper.resize(result, new byte[outSize + 8], false, true);
                // Inverting the -1-seeded running CRC gives the final CRC-32. It is written
                // little-endian, followed by the little-endian byte count, making up the 8-byte
                // gzip trailer.
                FCRC32Res ^= 0xFFFFFFFF;
                tmp1 = SBBufferUtils.getByteArrayFromDWordLE(FCRC32Res);
                SBBufferUtils.sbMove(tmp1, 0, result, outSize, 4);
                tmp1 = SBBufferUtils.getByteArrayFromDWordLE(FSize);
                SBBufferUtils.sbMove(tmp1, 0, result, outSize + 4, 4);
            }
           
        } else if (FGZipped) {
            // An empty first call in gzip mode returns only the ten-byte header and clears
            // FFirstCall. A later data call therefore adds no second header, and a later empty
            // call finishes the stream.
            result = (byte[]) ArrayHelper.resize(result, new byte[10], false, true);
            int ptr = 0;
            result[ptr] = ((byte)(0x1F));
            ptr++;
            result[ptr] = ((byte)(0x8B));
            ptr++;
            result[ptr] = 8;
            ptr++;
            result[ptr] = 0;
            ptr++;
            result[ptr] = 0;
            ptr++;
            result[ptr] = 0;
            ptr++;
            result[ptr] = 0;
            ptr++;
            result[ptr] = 0;
            ptr++;
            result[ptr] = 0;
            ptr++;
            result[ptr] = ((byte)((int)(0xFF)));
            FFirstCall = false;
        }
        
        byte[][] inputHolder = new byte[1][];
        ArrayHelper.initElement(inputHolder, 0);
        inputHolder[0] = input;
        byte[][] tmpHolder = new byte[1][];
        ArrayHelper.initElement(tmpHolder, 0);
        tmpHolder[0] = tmp1;
        // Releases the input copy and the scratch buffer on every path. The result array is not
        // released because it is returned to the caller.
        SBUtils.releaseArrays(inputHolder, tmpHolder);
        input = inputHolder[0];
        tmp1 = tmpHolder[0];
        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", 
                    "TElHTTPCompressedProcessor", "EncodeData", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", 
                    "TElHTTPCompressedProcessor", "EncodeData", result, 0, 
                    result != null ? result.length : 0);
        }
        
        return result;
    }
    
    /**
     * The value set through setCompressionLevel. It is read only by initialize, so a change takes
     * effect for the encoder at the next initialize.
     */
    public int getCompressionLevel() {
        int result = 0;
        result = FCompLevel;
        return result;
    }
    
    public boolean getDeflated() {
        boolean result = false;
        result = FDeflated;
        return result;
    }
    
    public boolean getGzipped() {
        boolean result = false;
        result = FGZipped;
        return result;
    }
    
    @Override
    public void initialize(boolean isEncoder) {
        // Re-initializing first releases the previous stream. reset also clears FGZipped and
        // FDeflated, so setGzipped has to be called again after initialize.
        if (FInitialized) {
            reset();
        }
        
        FIsEncoder = isEncoder;
        FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
        FZLibBuffer = new byte[0];
        FGZBuffer = new byte[0];
        if (!isEncoder) {
            TZStreamRec[] streamHolder = new TZStreamRec[] { new TZStreamRec() };
            FZLibStream = streamHolder[0];
            // A negative window-bits value makes inflate expect raw deflate data without a zlib
            // header. decodeData switches to zlib framing through reinitializeDecompression when
            // the data starts with a zlib header.
            SBZUncompressUnit.inflateInit2_(streamHolder, -(SBZCommonUnit.MAX_WBITS), SBZCommonUnit.zlibVersion());
            FZLibStream = streamHolder[0];
        }
        else {
            // The encoder context is opened with the stored level and the full window. The CRC
            // seed and byte count are reset so that a fresh gzip trailer can be computed.
            SBZlib.initializeCompressionEx(FCtx, FCompLevel, SBZCommonUnit.MAX_WBITS);
            FCRC32Res = -1;
            FSize = 0;
        }
        
        FInitialized = true;
        FFinalized = false;
        FFirstCall = true;
    }
    
    /**
     * Reopens FZLibStream with positive window bits, so inflate expects a zlib header and
     * checksum. decodeData calls it only on its first-call retry.
     */
    public final void reinitializeDecompression() {
        TZStreamRec[] streamHolder = new TZStreamRec[] { FZLibStream };
        SBZUncompressUnit.inflateInit2_(streamHolder, SBZCommonUnit.MAX_WBITS, SBZCommonUnit.zlibVersion());
        FZLibStream = streamHolder[0];
    }
    
    /**
     * Returns every per-stream field to its starting value. While a stream is open and not
     * finalized, it also releases the zlib state: inflateEnd for the decoder, or a final flush
     * into a throwaway buffer for the encoder.
     */
    public final void reset() {
        byte[] tmp = new byte[0];
        FGZBuffer = new byte[0];
        FZLibBuffer = new byte[0];
        FHeader = new byte[0];
        FGZipped = false;
        FDeflated = false;
        FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
        FGZSkipBytes = 0;
        FFirstCall = true;
        FCRC32Res = -1;
        FSize = 0;
        if (FInitialized) {
            FInitialized = false;
            if (!FFinalized) {
                if (!FIsEncoder) {
                    TZStreamRec[] streamHolder = new TZStreamRec[] { FZLibStream };
                    SBZUncompressUnit.inflateEnd(streamHolder);
                    FZLibStream = streamHolder[0];
                }
                else {
                    tmp = (byte[]) ArrayHelper.resize(tmp, new byte[65535], false, true);
                    byte[][] outHolder = new byte[1][];
                    ArrayHelper.initElement(outHolder, 0);
                    outHolder[0] = tmp;
                    SBZlib.finalizeCompressionEx(FCtx, outHolder, new int[] { 65535 });
                    tmp = outHolder[0];
                }
                
                // Setting this keeps a later reset or Destroy from releasing the same zlib state
                // again.
                FFinalized = true;
            }
            
        }
        
    }
    
    public void setCompressionLevel(int value) {
        FCompLevel = value;
    }
    
    public void setDeflated(boolean value) {
        FDeflated = value;
    }
    
    public void setGzipped(boolean value) {
        FGZipped = value;
    }
    
    /**
     * Parses one gzip header stage from the front of buffer. It reports through processed how many
     * bytes that stage used, and through bytesLeft how many extra-field bytes are still to be
     * skipped. If too few bytes are buffered, it returns currentStage with processed 0 so the
     * caller waits for more data. Invalid magic, a method other than 8, or a set reserved flag bit
     * raises the header error.
     */
    public final TGZHeaderSkipped skipGZHeader(byte[] buffer, int[] processed, int[] bytesLeft, TGZHeaderSkipped currentStage) {
        TGZHeaderSkipped result = TGZHeaderSkipped.gzNone;
        int size;
        size =  ((buffer != null)? buffer.length : 0);
        processed[0] = 0;
        bytesLeft[0] = 0;
        result = currentStage;
        switch (currentStage.fpcOrdinal()) {
            case 0:
                
                // The two magic bytes must both be present. A single byte leaves the stage
                // unchanged.
                if (size <= 1) {
                    break;
                }
                
                if ((buffer[0] & 0xFF) == 0x1F && (buffer[1] & 0xFF) == 0x8B) {
                    result = TGZHeaderSkipped.gzMagic;
                    processed[0] = 2;
                }
                else {
                    throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
                }
                
                break;
            case 1:
                
                // buffer always has at least one byte here, because skipHeader calls this method
                // only with a non-empty FGZBuffer.
                if ((buffer[0] & 0xFF) == 8) {
                    result = TGZHeaderSkipped.gzMethod;
                    processed[0] = 1;
                }
                else {
                    throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
                }
                
                break;
            case 2:
                
                FGZipFlags =  ((byte)((buffer[0] & 0xFF))) ;
                // The top three flag bits are reserved in the gzip format. The lower bits are kept
                // in FGZipFlags to drive the optional-field stages.
                if ((buffer[0] & 0xE0) != 0) {
                    throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
                }
                
                result = TGZHeaderSkipped.gzFlags;
                processed[0] = 1;
                break;
            case 3:
                
                // Skips the 6 bytes of time, extra flags and OS code, but only once more than 6
                // bytes are buffered.
                if (size <= 6) {
                    break;
                }
                
                processed[0] = 6;
                result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
                break;
            case 4:
            case 5:
                // After the extra field's length (gzExtra) the remaining optional fields follow.
                // Optional fields are handled in gzip order: extra, name, comment, header CRC.
                // Each flag bit is cleared once its field is consumed, so re-entering this stage
                // moves on to the next field.
                if ((FGZipFlags & 0x4) == 0x4) {
                    if (size < 2) {
                        break;
                    }
                    
                    // The extra-field length is little-endian. For example, bytes 05 00 give 5,
                    // which skipHeader then skips from the input that follows.
                    bytesLeft[0] =  ((((buffer[0] & 0xFF)) | (((buffer[1] & 0xFF) << 8))) ) ;
                    processed[0] = 2;
                    result = TGZHeaderSkipped.gzExtra;
                    FGZipFlags =  ((byte)((FGZipFlags & 0xFB))) ;
                }
                else if ((FGZipFlags & 0x8) == 0x8) {
                    // The name is zero-terminated. If findZero returns size, the whole buffer is
                    // consumed and the flag stays set, so the next call keeps searching. Otherwise
                    // the terminator is consumed too and the flag is cleared.
                    processed[0] = SBHTTPSCommon.findZero(buffer, 0);
                    if (size == processed[0]) {
                        //not enough bytes
                        processed[0] = size;
                    }
                    else {
                        processed[0] = processed[0] + 1;
                        FGZipFlags =  ((byte)((FGZipFlags & 0xF7))) ;
                    }
                    
                    result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
                }
                else if ((FGZipFlags & 0x10) == 0x10) {
                    // The comment field is handled the same way as the name field.
                    processed[0] = SBHTTPSCommon.findZero(buffer, 0);
                    if (size == processed[0]) {
                        //not enough bytes
                        processed[0] = size;
                    }
                    else {
                        processed[0] = processed[0] + 1;
                        FGZipFlags =  ((byte)((FGZipFlags & 0xEF))) ;
                    }
                    
                    result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
                }
                else {
                    // The optional header CRC is two bytes and is skipped without being checked.
                    // The parser then moves to the final stage and the header is complete.
                    if ((FGZipFlags & 0x2) == 0x2) {
                        if (size < 2) {
                            break;
                        }
                        
                        processed[0] = 2;
                        FGZipFlags =  ((byte)((FGZipFlags & 0xFD))) ;
                    }
                    
                    result = TGZHeaderSkipped.gzAll;
                }
                
                break;
        }
        return result;
    }
    
    /**
     * Feeds one chunk of input through skipGZHeader, stage by stage, until the header is complete
     * or the data runs out. It then replaces bufferHolder[0] with the bytes that follow the
     * header. It returns true only once the stage with ordinal 9 is reached. Header progress is
     * kept in FGZHeaderSkipped, FGZBuffer and FGZSkipBytes, so a header split across calls resumes
     * where it stopped.
     */
    public final boolean skipHeader(byte[][] bufferHolder) {
        boolean result = false;
        byte[] buffer = bufferHolder[0];
        int done = 0;
        int offset = 0;
        int size;
        size = (buffer != null)? buffer.length : 0;
        done = 0;
        while (FGZHeaderSkipped.fpcOrdinal() != 9) {
            // Pending extra-field bytes are deducted from this chunk first. If the chunk is too
            // short, the remaining count carries over and the whole chunk counts as skipped.
            if (FGZSkipBytes > 0) {
                if (FGZSkipBytes > size) {
                    FGZSkipBytes = FGZSkipBytes - size;
                    size = 0;
                    done = 0;
                    break;
                }
                else {
                    done = done + FGZSkipBytes;
                    size = size - FGZSkipBytes;
                    FGZSkipBytes = 0;
                    
                }
                
            }
            
            if (FGZSkipBytes == 0) {
                // offset is still 0 only on the first pass, so the new bytes are appended to
                // FGZBuffer once per call, after any bytes kept from earlier calls.
                if (offset == 0) {
                    int bufferLength = FGZBuffer != null ? FGZBuffer.length : 0;
                    FGZBuffer = (byte[]) ArrayHelper.resize(FGZBuffer, new byte[bufferLength + size], false, true);
                    SBBufferUtils.sbMove(buffer, done, FGZBuffer, bufferLength, size);
                }
                
                if ((FGZBuffer != null) && (FGZBuffer.length > 0)) {
                    int[] processedHolder = new int[] { offset };
                    int[] bytesLeftHolder = new int[] { FGZSkipBytes };
                    TGZHeaderSkipped stage = skipGZHeader(FGZBuffer, processedHolder, bytesLeftHolder,
                            FGZHeaderSkipped);
                    offset = processedHolder[0];
                    FGZSkipBytes = bytesLeftHolder[0];
                    FGZHeaderSkipped = stage;
                }
                else {
                    offset = 0;
                }
                
                if ((offset != 0) || (FGZHeaderSkipped.fpcOrdinal() == 9)) {
                    // FGZBuffer holds the older bytes followed by the size new bytes, so only the
                    // part of offset beyond the older bytes comes from this chunk. For example,
                    // with 1 old byte and 9 new bytes, a 2-byte stage consumes 2-(10-9) = 1 new
                    // byte.
                    int consumed = offset - ((FGZBuffer != null ? FGZBuffer.length : 0) - size);
                    //remove processed portion
                    SBBufferUtils.sbMove(FGZBuffer, offset, FGZBuffer, 0, 
                            (FGZBuffer != null ? FGZBuffer.length : 0) - offset);
                    FGZBuffer = (byte[]) ArrayHelper.resize(FGZBuffer, 
                            new byte[(FGZBuffer != null ? FGZBuffer.length : 0) - offset], false, true);
                    if (consumed > 0) {
                        size = size - consumed;
                        done = done + consumed;
                    }
                    
                }
                else {
                    // If no stage made progress, the whole chunk stays in FGZBuffer and nothing is
                    // passed on.
                    done = 0;
                    size = 0;
                }
                
            }
            
            // Stops once a stage consumes nothing, because more data is needed. It also stops on
            // the pass right after the header was completed without consuming anything.
            if (offset == 0) {
                break;
            }
            
        }
        result = FGZHeaderSkipped.fpcOrdinal() == 9;
        // The last size bytes of the chunk are the data after the header. They are moved to the
        // front and the array is trimmed, so the caller receives only deflate data.
        SBBufferUtils.sbMove(buffer, (buffer != null ? buffer.length : 0) - size, buffer, 0, size);
        bufferHolder[0] = (byte[]) ArrayHelper.resize(bufferHolder[0], new byte[size], false, true);
        return result;
    }

    static {
        // Runs the helper once when the class loads. The helper's body is empty.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
