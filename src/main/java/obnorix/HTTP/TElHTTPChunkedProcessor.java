/*
 * Frames and unframes HTTP chunked transfer coding. encodeData wraps one payload as a single
 * chunk: hex size, CRLF, bytes, CRLF. encodeLastData appends the zero-size terminating chunk after
 * that chunk. decodeData is a resumable state machine over FChunkState, FChunkLength and
 * FChunkRead, moving from the size line to the chunk data and then to the CRLF or trailer that
 * follows, so one chunk may span several calls. initialize has to run before decoding, because
 * decodeData reads the state it sets.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;

public class TElHTTPChunkedProcessor extends TElHTTPEncodingProcessor {
    /**
     * Which part of the chunked stream the decoder expects next; it persists between decodeData
     * calls, so a chunk can be split across buffers.
     */
    protected TSBHTTPChunkState FChunkState;
    /**
     * Size of the chunk being decoded, parsed from its hex size line; -1 while no size has been
     * read.
     */
    protected int FChunkLength;
    /**
     * Payload bytes of the current chunk already returned; the chunk is complete when this equals
     * FChunkLength.
     */
    protected int FChunkRead;
    /**
     * Allocated empty in initialize and released in Destroy.
     */
    protected byte[] FChunkBuffer;

    @Override
    public byte[] encodeData(byte[] buffer, int offset, int len) {
        byte[] tmpArr;
        byte[] StrByteTemp;
        byte[] result = new byte[0];

        if ((SBDumper.Dumper!=null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", buffer, offset, len);
        }

        // The size prefix is len as hex text. For example, 26 becomes a two-digit hex size, so the
        // result is 2 + 26 + 4 = 32 bytes: size, CRLF, payload, CRLF.
        StrByteTemp = SBUtils.bytesOfString(SBUtils.intToHex(len, 0));
        // Offset of the trailing CRLF past the size text: 2 for the first CRLF plus the len
        // payload bytes.
        int tempVar = len + 2;
        tmpArr = result;
        result = (byte[]) ArrayHelper.resizeArray(tmpArr, new byte[((StrByteTemp != null ? StrByteTemp.length : 0) + (len + 4))], false, true);
        SBBufferUtils.sbMove(StrByteTemp, 0, result, 0, (StrByteTemp != null ? StrByteTemp.length : 0));
        result[(StrByteTemp != null ? StrByteTemp.length : 0)] = 13;
        result[(StrByteTemp != null ? StrByteTemp.length : 0) + 1] = 10;
        SBBufferUtils.sbMove(buffer, offset, result, (StrByteTemp != null ? StrByteTemp.length : 0) + 2, len);
        result[(StrByteTemp != null ? StrByteTemp.length : 0) + tempVar] = 13;
        result[(StrByteTemp != null ? StrByteTemp.length : 0) + tempVar + 1] = 10;
        // Counts payload bytes only; size lines and CRLFs are not included.
        FBytesEncoded += len;

        byte[][] tempRef = new byte[1][];
        tempRef[0] = StrByteTemp;
        SBUtils.releaseArray(tempRef);

        if ((SBDumper.Dumper!=null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", result, 0, result.length);
        }

        return result;

    }

    /**
     * Consumes as many whole framing elements as the len input bytes hold and returns the payload
     * found; processed[0] reports the input used, and an incomplete size line or CRLF/trailer is
     * left unconsumed, so the caller must pass those bytes again with more data. Example
     * "5\r\nhello\r\n0\r\n\r\n" (15 bytes): the size line uses 3, the data uses 5, the CRLF uses
     * 2, size 0 uses 3 and sets endReached, the final CRLF uses 2, giving "hello" with processed
     * 15.
     */
    @Override
    public byte[] decodeData(byte[] buffer, int offset, int len, int[] processed, TSBBoolean endReached) {
        byte[] StrBytetemp;
        byte[] tmpArr;
        byte[][] tempRef;
        int CopyLen;
        TByteArrayConst katmp8;
        int tempVar;
        String tempStr1;
        String tempStr2;
        int i;
        byte[] result = new byte[0];

        if ((SBDumper.Dumper!=null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", buffer, offset, len);
        }

        i = 0;
        // Both out-values are reset first, so an early return reports only what this call
        // consumed.
        TSBBoolean.assign(false).fpcDeepCopy(endReached);
        processed[0] = 0;
        SBUtils.emptyArray();
        do {
            if (processed[0] >= len) {
                break;
            }

            switch (FChunkState.fpcOrdinal()) {
                case 0: // chunk size line
                    // The shortest size line is one hex digit plus CRLF, so fewer than 3 bytes
                    // cannot hold it yet.
                    if (len - processed[0] < 3) {
                        return result;
                    }

                    FChunkLength = -1;
                    FChunkRead = 0;

                    katmp8 = SBConstants.CRLFByteArray;
                    // sbPos gives an absolute index into buffer or -1; the second test rejects a
                    // CRLF lying past the bytes this call may read.
                    i = SBStrUtils.sbPos(katmp8, buffer, offset);
                    if (i == -1 || i - offset > len - processed[0] - 2) {
                        return result;
                    }

                    i = i - offset;
                    StrBytetemp = SBStrUtils.sbCopy(buffer, offset, i);
                    // the size is hexadecimal; "$" marks a hex number for strToIntDef
                    tempStr1 = "$";
                    tempStr2 = SBUtils.stringOfBytes(StrBytetemp);
                    tempStr2 = SBStrUtils.stringTrim(tempStr2);
                    tempStr2 = tempStr1 + tempStr2;
                    // An unparseable size yields -1, which, like 0, is taken below as the end of
                    // the body.
                    FChunkLength = SBStrUtils.strToIntDef(tempStr2, -1);
                    tempRef = new byte[1][];
                    tempRef[0] = StrBytetemp;
                    SBUtils.releaseArray(tempRef);
                    // Skips the size text and its CRLF; offset and processed[0] always advance
                    // together.
                    processed[0] += i + 2;
                    offset += i + 2;
                    // A size of zero or less marks the last chunk, so the next state reads the
                    // closing CRLF or trailer instead of data.
                    TSBBoolean.assign(FChunkLength <= 0).fpcDeepCopy(endReached);
                    FChunkState = !TSBBoolean.not(endReached) ? TSBHTTPChunkState.chHeader : TSBHTTPChunkState.chData;

                    break;

                case 2: // chunk data
                {
                    // Takes what input is left, capped at the bytes still owed to the current
                    // chunk, so a chunk split over calls is delivered piece by piece.
                    CopyLen = len - processed[0];
                    tempVar = FChunkLength - FChunkRead;
                    if (tempVar < CopyLen) {
                        CopyLen = tempVar;
                    }

                    tmpArr = result;
                    result = (byte[]) ArrayHelper.resizeArray(result, new byte[((result != null ? result.length : 0) + CopyLen)], false, true);
                    SBBufferUtils.sbMove(buffer, offset, result, (tmpArr != null ? tmpArr.length : 0), CopyLen);

                    offset += CopyLen;
                    processed[0] += CopyLen;
                    FChunkRead += CopyLen;
                    // Chunk finished; the CRLF after its data is consumed by the next state.
                    if (FChunkRead == FChunkLength) {
                        FChunkState = TSBHTTPChunkState.chHeader;
                        FChunkLength = -1;
                        FChunkRead = 0;
                    }

                    break;
                }

                case 3: // CRLF after the chunk data, or trailer up to an empty line
                    if (len - processed[0] < 2) {
                        return result;
                    }

                    // A bare CRLF ends a data chunk or an empty trailer; otherwise trailer lines
                    // run until a CRLFCRLF, which is consumed whole, making i its relative offset
                    // plus 4.
                    if ((buffer[offset] & 0xFF) == 13 && (buffer[offset + 1] & 0xFF) == 10) {
                        i = 2;
                    } else {
                        katmp8 = SBConstants.CRLFCRLFByteArray;
                        i = SBStrUtils.sbPos(katmp8, buffer, offset);
                        // Waits for more input if the blank line is missing or falls past the
                        // readable bytes.
                        if (i == -1 || i - offset > len - processed[0] - 4) {
                            return result;
                        }

                        i = i - offset + 4;
                    }

                    processed[0] += i;
                    offset += i;
                    // Back to expecting a size line, so input after the terminating chunk would be
                    // parsed as a new chunk.
                    FChunkState = TSBHTTPChunkState.chSize;
                    FChunkLength = -1;
                    FChunkRead = 0;
                    break;
            }
        } while (!false);

        if ((SBDumper.Dumper!=null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "" + "Processed: " + SBStrUtils.intToStr(processed[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "" + "EndReached: " + SBUtils.sbBoolToStr(TSBBoolean.assign(endReached)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", result, 0, result != null ? result.length : 0);
        }

        return result;

    }

    /**
     * Resets the decoder to expect a size line; call this before the first decodeData, which reads
     * FChunkState.
     */
    @Override
    public void initialize(boolean IsEncoder) {
        FChunkLength = -1;
        FChunkRead = 0;
        FChunkState = TSBHTTPChunkState.chSize;
        FChunkBuffer = new byte[0];
        FIsEncoder = IsEncoder;
    }

    @Override
    public void Destroy() {
        byte[][] tempRef1 = new byte[1][];

        tempRef1[0] = FChunkBuffer;
        SBUtils.releaseArray(tempRef1);
        FChunkBuffer = tempRef1[0];

        super.Destroy();
    }

    /**
     * Returns the data chunk followed by the zero-length terminating chunk built by
     * encodeData(buffer, 0, 0), so the output closes the chunked body; FBytesEncoded grows by len
     * only.
     */
    public final byte[] encodeLastData(byte[] buffer, int offset, int len) {
        byte[] FinalPart;
        byte[] result;
        byte[] tmpArr;

        result = encodeData(buffer, offset, len);
        FinalPart = encodeData(buffer, 0, 0);
        tmpArr = result;
        result = (byte[]) ArrayHelper.resizeArray(tmpArr, new byte[((tmpArr != null ? tmpArr.length : 0)
                + (FinalPart != null ? FinalPart.length : 0))], false, true);
        SBBufferUtils.sbMove(FinalPart, 0, result, (tmpArr != null ? tmpArr.length : 0),
                             (FinalPart != null ? FinalPart.length : 0));

        return result;

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
