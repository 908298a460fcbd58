package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

/** This class contains various definitions related to the tar archive format */
final public class SBArcTar {



    /**
     * Same action and event values as the bzip2 and gzip definitions.
     */
    public static final short TAR_ACTION_ABORT = (short) 4098;
    public static final short TAR_ACTION_IGNORE = (short) 4097;
    public static final short TAR_ACTION_RETRY = (short) 4099;
    public static final short TAR_ACTION_SKIP = (short) 4100;
    public static final short TAR_EVENT_CANNOT_CREATE_FILE = (short) 4099;
    public static final short TAR_EVENT_CRC_MISMATCH = (short) 4102;
    public static final short TAR_EVENT_DIR_ALREADY_EXISTS = (short) 4100;
    public static final short TAR_EVENT_EXTRACTION_FAILED = (short) 4097;
    public static final short TAR_EVENT_FILE_ALREADY_ADDED = (short) 4101;
    public static final short TAR_EVENT_FILE_ALREADY_EXISTS = (short) 4098;

    /**
     * Allows to copy part of one stream into another stream <br>
     * 
     * @param source
     * Source stream
     * @param fromStart
     * Start of the part to copy to the new place
     * @param ToStream
     * Destination stream (may be as the source!)
     * @param ToStart
     * Start of the part in the new place (may be lower or greater than fromStart)
     * @param SrcPartLen
     * Length of part to move
     */
    public static final void copyStreamPart(TElStream source, long fromStart, TElStream ToStream, long ToStart, long SrcPartLen) {
        // Behaves like memmove: overlapping ranges in one stream are copied without overwriting
        // source bytes not yet read. At most 262144 bytes (256 KiB) move per step. A zero-byte
        // read ends the copy, so a length past the stream end stops instead of looping. Zero or
        // negative SrcPartLen copies nothing.
        int fromLen;
        long toPos;
        TElStream fromStream;
        byte [] buffer;
        long srcPos;
        buffer = new byte[0];
        buffer = (byte[]) ArrayHelper.resize(buffer, new byte[262144], false, true);
        // =============================================
        //  The same stream
        // =============================================
        fromStream = source;
        // Source and target share one position, so every read and write seeks first. Equal start
        // offsets copy nothing.
        if (ToStream == fromStream) {
            // .........................................
            //  Destination is ahead of source
            // .........................................
            if (ToStart < fromStart) {
                // Target lies before the source, so copying forward only overwrites bytes already
                // read.
                srcPos = fromStart;
                toPos = ToStart;
                do {
                    if (SrcPartLen <= 0) {
                        break;
                    }
                    // The cast cannot overflow because min caps the value at 262144.
                    fromLen = (int) SBUtils.min(SrcPartLen, 262144L);
                    fromStream.seek(srcPos, TSBSeekOrigin.soFromBeginning);
                    // A short read shrinks fromLen, and both positions advance by the bytes
                    // actually read.
                    fromLen = fromStream.read(buffer, 0, fromLen);
                    fromStream.seek(toPos, TSBSeekOrigin.soFromBeginning);
                    fromStream.write(buffer, 0, fromLen);
                    SrcPartLen -= fromLen;
                    toPos += fromLen;
                    srcPos += fromLen;
                } while (!(fromLen == 0));
            } else {
                // .......................................
                //  Source is ahead of destination
                // .......................................
                if (ToStart > fromStart) {
                    // Copy chunk by chunk from the end
                    srcPos = fromStart + SrcPartLen;
                    // Target lies after the source, so copying backward from the end only
                    // overwrites bytes already read.
                    toPos = ToStart + SrcPartLen;
                    do {
                        if (SrcPartLen <= 0) {
                            break;
                        }
                        fromLen = (int) SBUtils.min(SrcPartLen, 262144L);
                        fromStream.seek(srcPos - fromLen, TSBSeekOrigin.soFromBeginning);
                        fromLen = fromStream.read(buffer, 0, fromLen);
                        toPos -= fromLen;
                        fromStream.seek(toPos, TSBSeekOrigin.soFromBeginning);
                        fromStream.write(buffer, 0, fromLen);
                        srcPos -= fromLen;
                        SrcPartLen -= fromLen;
                    } while (!(fromLen == 0));
                }
            }
        } else // =============================================
        //  2 distinct streams
        // =============================================
        {
            fromStream = source;
            // Distinct streams: seek each once, then let read and write advance each stream's own
            // position.
            fromStream.seek(fromStart, TSBSeekOrigin.soFromBeginning);
            ToStream.seek(ToStart, TSBSeekOrigin.soFromBeginning);
            do {
                if (SrcPartLen <= 0) {
                    break;
                }
                fromLen = (int) SBUtils.min(SrcPartLen, 262144L);
                fromLen = fromStream.read(buffer, 0, fromLen);
                ToStream.write(buffer, 0, fromLen);
                SrcPartLen -= fromLen;
            } while (!(fromLen == 0));
        }
    }

}
