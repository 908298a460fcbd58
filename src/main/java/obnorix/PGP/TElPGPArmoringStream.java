/*
 * Writes binary data as PGP ASCII armor. initialize must run first: it emits the dashed begin line
 * with the boundary text, every header line and a blank line. It also rounds the line length up to
 * a multiple of 4, seeds the CRC-24 and prepares the base64 context. Each dataAvailable call then
 * reads up to 64 KiB from input and hands it to processBlock, which folds the raw bytes into the
 * CRC and writes their base64 form. On the last block nFinalize flushes the encoder, writes the
 * optional "=" checksum line and the dashed end line, and sets state 255.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBEOLMarker;

public class TElPGPArmoringStream extends TElPGPStream {
    /**
     * Base64 encoder state carried across processBlock calls; nFinalize flushes it and then
     * reinitializes it without line breaks to encode the checksum.
     */
    protected TSBBase64Context FContext = new TSBBase64Context();

    /**
     * When true, nFinalize writes the "=" checksum line before the end line; the CRC is computed
     * either way.
     */
    protected boolean FSaveCRC;

    /**
     * Characters per base64 line; read only by initialize, so a change after it has no effect on
     * the current output.
     */
    protected int FLineLength;

    /**
     * Each string is written as its own CRLF-terminated line after the begin line; this object
     * owns the list and frees it in Destroy.
     */
    protected TElStringList FHeaders;

    /**
     * Text placed between the begin or end words and the closing dashes, exposed as the Boundary
     * property and written as UTF-8.
     */
    protected String FHeader;

    /**
     * Running CRC-24 of the unencoded input bytes, seeded in initialize and split into 3 bytes by
     * nFinalize.
     */
    protected int FCRC;

    protected byte[] FSpool;

    /**
     * The helpers take one-element arrays as by-reference slots, so each field is wrapped,
     * released, and the cleared slot written back before the base class is destroyed.
     */
    public void Destroy() {
        Object[] arguments = new Object[1];
        Object arg = (Object)this.FHeaders;
        arguments[0] = arg;
        SBUtils.freeAndNil(arguments);
        this.FHeaders = (TElStringList)arguments[0];
        byte[][] spoolRef = new byte[1][];
        ArrayHelper.initByteArrays(spoolRef, 0);
        byte[] arg2 = this.FSpool;
        spoolRef[0] = arg2;
        SBUtils.releaseArray(spoolRef);
        this.FSpool = spoolRef[0];
        String[] headerRef = new String[1];
        ArrayHelper.initStrings(headerRef, 0);
        String arg3 = this.FHeader;
        headerRef[0] = arg3;
        SBUtils.releaseString(headerRef);
        this.FHeader = headerRef[0];
        super.Destroy();
    }

    /**
     * Skipped entirely when FState equals 255, the state nFinalize leaves behind.
     */
    public void dataAvailable() {
        TSBBoolean lastBlock = new TSBBoolean();
        byte[] block = new byte[0];
        if (this.FState != 255) {
            try {
                TSBBoolean.assign(false).fpcDeepCopy(lastBlock);
                TSBBoolean.assign(false).fpcDeepCopy(lastBlock);
                block = (byte[])ArrayHelper.setLength(block, new byte[65536], false, true);
                byte[][] blockRef = new byte[1][];
                ArrayHelper.initByteArrays(blockRef, 0);
                byte[] arg = block;
                blockRef[0] = arg;
                // readFromInput may replace the buffer through the one-element array, returns how
                // many bytes it filled and sets lastBlock once input is exhausted; only those
                // nRead bytes are encoded, so a short or empty read is handled.
                int nRead = readFromInput(blockRef, 65536, lastBlock);
                block = blockRef[0];
                processBlock(block, 0, nRead);
                // The trailer is written before OnFinish fires, so the handler runs after all
                // output for the stream is written.
                if (TSBBoolean.assign(lastBlock)) {
                    nFinalize();
                    if (this.FOnFinish.method.method != null) {
                        this.FOnFinish.invoke(this);
                    }
                }
            } finally {
                // Released even when reading or encoding throws.
                byte[][] blockRef = new byte[1][];
                ArrayHelper.initByteArrays(blockRef, 0);
                byte[] arg = block;
                blockRef[0] = arg;
                SBUtils.releaseArray(blockRef);
            }
        }
    }

    public String getBoundary() {
        return this.FHeader;
    }

    public TElStringList getHeaders() {
        return this.FHeaders;
    }

    public int getLineLength() {
        return this.FLineLength;
    }

    public boolean getSaveCRC() {
        return this.FSaveCRC;
    }

    /**
     * Output order is begin line, header lines, blank line; the state, CRC and encoder set at the
     * end are what processBlock and nFinalize rely on, so no data may be written before this runs.
     */
    public void initialize() {
        byte[] footer = new byte[0];
        try {
            this.FSpool = new byte[0];
            // round the line length up to a multiple of 4
            while ((this.FLineLength & 0x3) != 0) {
                // For example 65 steps through 66 and 67 to 68, so every full line holds whole
                // 4-character base64 groups; 0 stays 0.
                this.FLineLength++;
            }
            // Begin line: five dashes, BEGIN_LINE, the boundary text, five dashes and CRLF.
            writeToOutput(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
            writeToOutput(TByteArrayConst.assign_2(SBPGPConstants.BEGIN_LINE), 0, SBUtils.constLength(SBPGPConstants.BEGIN_LINE));
            // A null result is written as zero bytes.
            footer = SBStrUtils.strToUTF8(this.FHeader);
            writeToOutput(footer, 0, (footer != null) ? footer.length : 0);
            writeToOutput(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
            writeToOutput(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
            long val = 1L;
            // getTimeLen is taken as an unsigned 32-bit value; only a result of exactly 1 brings
            // val to 0 and skips the extra line, while for example 30 gives 1 - 30 = -29 and adds
            // it.
            val = val - (SBUtils.getTimeLen() & 4294967295L);
            if (val != 0L) {
                // The line goes into FHeaders itself, so it stays in the list returned by
                // getHeaders.
                this.FHeaders.add(String.format(initialize$$125$SB_EVAL_HEADER_TPL, new Object[] { Integer.valueOf(SBUtils.getRemainingDays()) }));
            }
            int j = this.FHeaders.getCount() - 1;
            // Each header is followed by CRLF; the extra CRLF after the loop is the blank line
            // that separates headers from the base64 body.
            for (int i = 0; i <= j; i++) {
                footer = SBStrUtils.strToUTF8(this.FHeaders.getString(i));
                writeToOutput(footer, 0, (footer != null) ? footer.length : 0);
                writeToOutput(SBUtils.bytesOfString(TByteArrayConst.assign(SBConstants.CRLFByteArray)), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
            }
            writeToOutput(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
            // State 0 marks an active stream; nFinalize writes its trailer only while the state is
            // not 255.
            this.FState = 0;
            // CRC-24 initial value
            this.FCRC = 11994318;
            // Lines of FLineLength characters ended by CRLF; the same context then carries input
            // between processBlock calls.
            SBEncoding.b64InitializeEncoding(this.FContext, this.FLineLength, TSBEOLMarker.emCRLF, true);
            return;
        } finally {
            byte[][] footerRef = new byte[1][];
            ArrayHelper.initByteArrays(footerRef, 0);
            byte[] arg = footer;
            footerRef[0] = arg;
            SBUtils.releaseArray(footerRef);
        }
    }

    public void nFinalize() {
        int len = 0;
        boolean success = false;
        byte[] block = new byte[0];
        byte[] footer = new byte[0];
        try {
            if (this.FState != 255) {
                TSBBase64Context context = this.FContext;
                byte[][] blockRef = new byte[1][];
                ArrayHelper.initByteArrays(blockRef, 0);
                byte[] arg = block;
                blockRef[0] = arg;
                int[] lenRef = new int[1];
                lenRef[0] = len;
                // The first call gets an empty buffer and is used to learn the needed length; its
                // result is not checked. When len comes back 0 nothing remains to flush, otherwise
                // the buffer is sized and the call repeated to fill it.
                success = SBEncoding.b64FinalizeEncoding(context, blockRef, 0, lenRef);
                block = blockRef[0];
                len = lenRef[0];
                if (len > 0) {
                    block = (byte[])ArrayHelper.setLength(block, new byte[len], false, true);
                    TSBBase64Context i = this.FContext;
                    byte[][] outRef = new byte[1][];
                    ArrayHelper.initByteArrays(outRef, 0);
                    byte[] arg2 = block;
                    outRef[0] = arg2;
                    int[] outLenRef = new int[1];
                    outLenRef[0] = len;
                    success = SBEncoding.b64FinalizeEncoding(i, outRef, 0, outLenRef);
                    block = outRef[0];
                    len = outLenRef[0];
                    if (!success) {
                        throw new EElPGPException("Internal exception [%d]");
                    }
                    writeToOutput(block, 0, len);
                }
                // The CRC goes out big-endian, e.g. 0x123456 becomes 0x12, 0x34, 0x56.
                footer = (byte[])ArrayHelper.setLength(footer, new byte[3], false, true);
                footer[0] = (byte)(this.FCRC >>> 16 & 0xFF);
                footer[1] = (byte)(this.FCRC >>> 8 & 0xFF);
                footer[2] = (byte)(this.FCRC & 0xFF);
                block = (byte[])ArrayHelper.setLength(block, new byte[4], false, true);
                // Re-initialized with no line length and no line ending, so the 3 CRC bytes become
                // exactly 4 base64 characters with no padding or break.
                SBEncoding.b64InitializeEncoding(this.FContext, 0, TSBEOLMarker.emNone, false);
                TSBBase64Context i = this.FContext;
                byte[][] outRef = new byte[1][];
                ArrayHelper.initByteArrays(outRef, 0);
                byte[] arg2 = block;
                outRef[0] = arg2;
                int[] outLenRef = new int[1];
                // 4 is the capacity of block.
                outLenRef[0] = 4;
                success = SBEncoding.b64Encode(i, footer, 0, 3, outRef, 0, outLenRef);
                block = outRef[0];
                if (!success) {
                    throw new EElPGPException("Internal exception [%d]");
                }
                // The checksum line is "=" plus the 4 characters and CRLF.
                if (this.FSaveCRC) {
                    writeToOutput(TByteArrayConst.assign_2(SBConstants.EqualCharByteArray), 0, SBUtils.constLength(SBConstants.EqualCharByteArray));
                    writeToOutput(block, 0, 4);
                    writeToOutput(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
                }
                // End line mirrors the begin line with END_LINE and the same boundary, and gets no
                // trailing CRLF.
                writeToOutput(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
                writeToOutput(TByteArrayConst.assign_2(SBPGPConstants.END_LINE), 0, SBUtils.constLength(SBPGPConstants.END_LINE));
                block = SBStrUtils.strToUTF8(this.FHeader);
                writeToOutput(block, 0, (block != null) ? block.length : 0);
                writeToOutput(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
                // Marks the stream finished, so a second nFinalize or later dataAvailable call
                // writes nothing more.
                this.FState = 255;
            }
        } finally {
            byte[][] blockRef = new byte[1][];
            ArrayHelper.initByteArrays(blockRef, 0);
            byte[] arg = block;
            blockRef[0] = arg;
            SBUtils.releaseArray(blockRef);
            byte[][] footerRef = new byte[1][];
            ArrayHelper.initByteArrays(footerRef, 0);
            byte[] arg2 = footer;
            footerRef[0] = arg2;
            SBUtils.releaseArray(footerRef);
        }
    }

    public void processBlock(byte[] block, int offset, int len) {
        int realLen = 0;
        boolean success = false;
        byte[] footer = new byte[0];
        try {
            // The CRC covers the raw input bytes, not the base64 text.
            this.FCRC = SBPGPUtils.crc24(block, offset, len, this.FCRC);
            TSBBase64Context context = this.FContext;
            byte[][] footerRef = new byte[1][];
            ArrayHelper.initByteArrays(footerRef, 0);
            byte[] arg = footer;
            footerRef[0] = arg;
            int[] lenRef = new int[1];
            lenRef[0] = realLen;
            // Sizing query with an empty output buffer: when it reports 0 nothing is written and
            // whatever the context holds comes out in nFinalize; otherwise the buffer is sized to
            // realLen and the same input is passed again to fill it.
            success = SBEncoding.b64Encode(context, block, offset, len, footerRef, 0, lenRef);
            footer = footerRef[0];
            realLen = lenRef[0];
            if (realLen > 0) {
                footer = (byte[])ArrayHelper.setLength(footer, new byte[realLen], false, true);
                TSBBase64Context i = this.FContext;
                byte[][] outRef = new byte[1][];
                ArrayHelper.initByteArrays(outRef, 0);
                byte[] arg2 = footer;
                outRef[0] = arg2;
                int[] outLenRef = new int[1];
                outLenRef[0] = realLen;
                success = SBEncoding.b64Encode(i, block, offset, len, outRef, 0, outLenRef);
                footer = outRef[0];
                realLen = outLenRef[0];
                if (!success) {
                    throw new EElPGPException("Internal exception [%d]");
                }
                writeToOutput(footer, 0, realLen);
            }
        } finally {
            byte[][] footerRef = new byte[1][];
            ArrayHelper.initByteArrays(footerRef, 0);
            byte[] arg = footer;
            footerRef[0] = arg;
            SBUtils.releaseArray(footerRef);
        }
    }

    /**
     * Used by both initialize and nFinalize, so set it before initialize and leave it unchanged
     * until the end line is written to keep both lines matching.
     */
    public void setBoundary(String value) {
        this.FHeader = value;
    }

    /**
     * Stored unrounded; getLineLength returns the rounded value only after initialize has run.
     */
    public void setLineLength(int value) {
        this.FLineLength = value;
    }

    /**
     * Read only in nFinalize, so it can still be changed after initialize.
     */
    public void setSaveCRC(boolean value) {
        this.FSaveCRC = value;
    }

    /**
     * Defaults: checksum line on, 64-character lines, empty header list; the boundary stays null
     * until setBoundary.
     */
    public TElPGPArmoringStream() {
        this.FSaveCRC = true;
        this.FLineLength = 64;
        this.FHeaders = new TElStringList();
    }

    static {
        TElPGPArmoringStream.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Format template for the extra header added in initialize; %d is filled with
     * getRemainingDays.
     */
    static String initialize$$125$SB_EVAL_HEADER_TPL = "Generator: ObnoRix. This is a TIME-LIMITED version that will expire in %d days.";
}
