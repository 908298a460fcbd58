/*
 * Compresses a data stream into a compressed-data packet, using zlib for algorithm 1 (2 is mapped
 * to 1) and bzip2 for algorithm 3. dataAvailable reads up to 65536 bytes at a time from the input,
 * and processBlock compresses them into the internal buffer FBuffer. The stream then drives the
 * owned FCompressed packet until FBuffer is empty. FCompressed pulls those bytes back through
 * onEntityRead and sends its packet output through onEntityWrite to writeToOutput. initialize must
 * run before any data, and after setAlgorithm and setCompressionLevel, because it builds the
 * compressor state from them and starts the packet.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBBzip2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBBzip2OutputFunc;
import obnorix.Base.TZlibContext;

public class TElPGPCompressingStream extends TElPGPStream {

    /**
     * Compresses one block with zlib and appends the result to the internal buffer. FTempBuffer
     * only grows: whenever its recorded size is below BlockLength plus 33280, it is resized to
     * that sum, so a 65536-byte block needs 98816 bytes. A zero or negative BlockLength does
     * nothing.
     */
    public static final void processBlockZip(final StreamVars _var, byte[] Block, int BlockPos, int BlockLength) {
        byte[] tempBlock = new byte[0];
        final int bufferSize = 32750 + 512 + 18;

        try {
            if ((BlockLength > 0)) {
                if (Integer.compareUnsigned(_var.self.FTempBufferSize, BlockLength + (int) bufferSize) < 0) {
                    _var.self.FTempBuffer = (byte[]) ((byte[]) ArrayHelper.resize(_var.self.FTempBuffer, new byte[BlockLength + bufferSize], false, true));
                    _var.self.FTempBufferSize = BlockLength + (int) bufferSize;
                }

                int tempBlockLength = (int) BlockLength;

                try {
                    // compressEx receives a copy of just the requested slice, starting at
                    // BlockPos.
                    tempBlock = SBStrUtils.sbCopy(Block, (int) BlockPos, BlockLength);
                    byte[][] destBuffer = new byte[1][];
                    ArrayHelper.initElements(destBuffer, 0);
                    destBuffer[0] = _var.self.FTempBuffer;
                    // The one-element arrays let compressEx replace the output buffer and report
                    // its length. The length goes in as the capacity and comes back as the number
                    // of compressed bytes.
                    int[] destBufferLength = {(int) (BlockLength + (int) bufferSize)};
                    SBZlib.compressEx(_var.self.strm, tempBlock, tempBlockLength, destBuffer, destBufferLength, false);
                    _var.self.FTempBuffer = destBuffer[0];
                    tempBlockLength = destBufferLength[0];
                } catch (Exception E) {
                    // If the default handler returns false, the error is rewrapped as
                    // EElPGPCompressionStreamException with only its message kept. Otherwise the
                    // original exception propagates.
                    if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
                        throw new EElPGPCompressionStreamException(E.getMessage());
                    } else {
                        throw E;
                    }

                }

                BlockLength = tempBlockLength;
                _var.self.writeToInternalBuffer(_var.self.FTempBuffer, 0, BlockLength);

                // This loop ends only once FBuffer is empty. onEntityRead is the method that
                // removes bytes from FBuffer, so FCompressed has to keep reading through it.
                while (((_var.self.FBuffer != null) && (_var.self.FBuffer.length > 0))) {
                    _var.self.FCompressed.dataAvailable();
                }
            }
        } finally {
            // This runs on failure as well, so the slice copy is always passed to releaseArray.
            SBUtils.releaseArray((byte[][]) new byte[][]{tempBlock});
        }
    }

    /**
     * The bzip2 path needs no temporary buffer. SBBzip2.compress hands each piece of output to
     * bzip2Output, which TSBBzip2OutputFunc finds by name and parameter types, and bzip2Output
     * appends it to the internal buffer.
     */
    public static final void processBlockBzip2(final StreamVars _var, byte[] Block, int BlockPos, int BlockLength) throws ClassNotFoundException {
        if ((BlockLength > 0)) {
            try {
                SBBzip2.compress(_var.self.bz_strm, Block, (int) BlockPos, (int) BlockLength, new TSBBzip2OutputFunc(_var.self, "bzip2Output", new Class[]{byte[].class, int.class, int.class, DestructibleObject.class}), null);
            } catch (Exception E) {
                if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
                    throw new EElPGPCompressionStreamException(E.getMessage());
                } else {
                    throw E;
                }

            }

            while (((_var.self.FBuffer != null) && (_var.self.FBuffer.length > 0))) {
                _var.self.FCompressed.dataAvailable();
            }
        }
    }

    /**
     * Compressor state kept across blocks, so the output of successive processBlock calls forms
     * one continuous compressed stream until it is finalized.
     */
    protected TZlibContext strm = new TZlibContext();
    protected TBzip2Context bz_strm = new TBzip2Context();
    /**
     * Packet writer owned by this stream and freed in Destroy.
     */
    protected TElPGPCompressed FCompressed = new TElPGPCompressed();
    int FCompressionLevel;
    int FAlgorithm;

    @Override
    public void Destroy() {
        // freeAndNil works on a one-element array, and the slot's value after the call is written
        // back into the field.
        Object[] temp0 = new Object[]{FCompressed};
        SBUtils.freeAndNil((Object[]) temp0);
        FCompressed = (TElPGPCompressed) temp0[0];
        super.Destroy();
    }

    @Override
    public void dataAvailable() {
        TSBBoolean eof = new TSBBoolean();
        byte[] buffer = new byte[0];
        final int b_size = 65536;

        try {
            TSBBoolean.assign(false).fpcDeepCopy(eof);
            buffer = (byte[]) ArrayHelper.resize(buffer, new byte[b_size], false, true);

            int readed;
            byte[][] buffer$0 = new byte[1][];
            ArrayHelper.initElements(buffer$0, 0);
            buffer$0[0] = buffer;
            // The buffer is passed in an array so readFromInput may substitute it. The call
            // returns the number of bytes read and sets eof.
            readed = readFromInput(buffer$0, b_size, eof);
            buffer = buffer$0[0];

            // The flag is cleared before processing so that reads triggered by this block never
            // report the last chunk.
            FLastChunk = false;
            processBlock(buffer, 0, readed);

            // Finalization runs only at end of input, and only while onEntityFinish has not yet
            // set FState to 255.
            if (TSBBoolean.and(eof, FState != 255)) {
                switch (FAlgorithm) {
                    case 1:
                        // The 65536-byte read buffer is reused as the output buffer. doutLen
                        // carries the capacity in and the number of produced bytes out.
                        int[] doutLen = {b_size};
                        try {
                            byte[][] outbuf = new byte[1][];
                            ArrayHelper.initElements(outbuf, 0);
                            outbuf[0] = buffer;
                            SBZlib.finalizeCompressionEx(strm, outbuf, doutLen);
                            buffer = outbuf[0];
                        } catch (Exception E) {
                            if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
                                throw new EElPGPCompressionStreamException(E.getMessage());
                            } else {
                                throw E;
                            }

                        }
                        writeToInternalBuffer(buffer, 0, doutLen[0]);

                        break;

                    case 3:
                        try {
                            // Any remaining bzip2 output is flushed through bzip2Output into the
                            // internal buffer.
                            SBBzip2.finalizeCompression(bz_strm, new TSBBzip2OutputFunc(this, "bzip2Output", new Class[]{byte[].class, int.class, int.class, DestructibleObject.class}), null);
                        } catch (Exception E) {
                            if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
                                throw new EElPGPCompressionStreamException(E.getMessage());
                            } else {
                                throw E;
                            }

                        }
                        break;

                }

                // The flag is set before the last drain, so the read that empties FBuffer sets
                // Truncated to true.
                FLastChunk = true;
                while (((FBuffer != null) && (FBuffer.length > 0))) {
                    FCompressed.dataAvailable();
                }
            }
        } catch (Throwable E0) {
            // rethrow passes on any throwable, checked ones included, without wrapping it.
            throw rethrow(E0);
        } finally {
            SBUtils.releaseArray((byte[][]) new byte[][]{buffer});
        }
    }

    public final boolean bzip2Output(byte[] Block, int BlockPos, int BlockLength, DestructibleObject Sender) {
        boolean Result = true;
        writeToInternalBuffer(Block, BlockPos, BlockLength);
        return Result;
    }

    public int getAlgorithm() {
        return FAlgorithm;
    }

    public int getCompressionLevel() {
        return FCompressionLevel;
    }

    @Override
    public void initialize() throws ClassNotFoundException {
        // Value 2 is folded into 1 before dispatch, so both use zlib and the packet is tagged with
        // 1 at the setAlgorithm call below.
        if (FAlgorithm == 2) {
            FAlgorithm = 1;
        }
        switch (FAlgorithm) {
            case 1:
                SBZlib.initializeCompressionEx(strm, FCompressionLevel);
                break;
            case 3:
                SBBzip2.initializeCompression(bz_strm, FCompressionLevel, 0, 30);
                break;
            default:
                // Any other value is rejected before FCompressed is configured.
                throw new EElPGPCompressionStreamException("Unknown compression algorithm: [%d]");
        }

        FCompressed.setOldPacket(FUseOldPackets);
        FCompressed.setAsyncMode(true);
        // The callbacks are bound by method name and parameter types. Renaming onEntityRead,
        // onEntityWrite, onEntityFinish or onEntityTempStream, or changing their signatures,
        // breaks the binding.
        FCompressed.setOnRead(new TSBPGPReadEvent(this, "onEntityRead", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
        FCompressed.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
        FCompressed.setOnFinish(new TNotifyEvent(this, "onEntityFinish", new Class[]{DestructibleObject.class}));
        FCompressed.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this, "onEntityTempStream", new Class[]{DestructibleObject.class, TElPGPCreateStreamEventParams.class}));
        FCompressed.setOldPacket(getUseOldPackets());
        FCompressed.setWriteFixedLength(getUseOldPackets());
        FCompressed.setAlgorithm((byte) (FAlgorithm & 0xff));
        // save is called once here, before any block has been processed.
        FCompressed.save(null, null);
    }

    @Override
    public void nFinalize() {}

    /**
     * Setting FState to 255 stops dataAvailable from finalizing again. The optional FOnFinish
     * handler fires next, and then FPassTo is told that data is available.
     */
    public final void onEntityFinish(DestructibleObject Sender) {
        FState = 255;
        if (FOnFinish.method.method != null) {
            FOnFinish.invoke(this);
        }
        if (FPassTo != null) {
            FPassTo.dataAvailable();
        }
    }

    public final void onEntityRead(DestructibleObject Sender, DestructibleObject UserData, byte[][] Buffer, int MaxLength, int[] ReadLength, TSBBoolean Truncated) {
        // The method copies min(FBuffer length, MaxLength) bytes from the front, shifts the rest
        // down and shrinks FBuffer. For example, 10 buffered bytes with MaxLength 4 give
        // ReadLength 4 and 6 bytes left, with Truncated false. An emptied buffer sets Truncated to
        // FLastChunk.
        ReadLength[0] = (int) SBUtils.min((long) (FBuffer != null ? FBuffer.length : 0), (long) MaxLength);
        SBBufferUtils.sbMove(FBuffer, (int) 0, Buffer[0], (int) 0, ReadLength[0]);
        SBBufferUtils.sbMove(FBuffer, ReadLength[0], FBuffer, 0, ((FBuffer != null ? FBuffer.length : 0) - ReadLength[0]));
        FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[(FBuffer != null ? FBuffer.length : 0) - ReadLength[0]], false, true);
        if (((FBuffer != null && FBuffer.length != 0))) {
            TSBBoolean.assign(false).fpcDeepCopy(Truncated);
        } else {
            TSBBoolean.assign(FLastChunk).fpcDeepCopy(Truncated);
        }
    }

    public final void onEntityWrite(DestructibleObject Sender, DestructibleObject UserData, byte[] Buffer, int Offset, int BufferSize) {
        writeToOutput(Buffer, Offset, BufferSize);
    }

    @Override
    public void processBlock(byte[] Block, int BlockPos, int BlockLength) throws ClassNotFoundException {
        // StreamVars hands this instance to the static processors, which reach all state through
        // _var.self.
        final StreamVars _var = new StreamVars();
        _var.self = this;

        switch (FAlgorithm) {
            case 1:
                processBlockZip(_var, (byte[]) Block, (int) BlockPos, (int) BlockLength);
                break;
            case 3:
                processBlockBzip2(_var, (byte[]) Block, (int) BlockPos, (int) BlockLength);
                break;
            default:
                throw new EElPGPCompressionStreamException("Unknown compression algorithm: [%d]");
        }

    }

    public void setAlgorithm(int Value) {
        FAlgorithm = Value;
    }

    public final void setCompressionLevel(int value) {
        // Values outside 1..9 are ignored and the previous level is kept. The level only takes
        // effect at initialize.
        if (((value >= 1) && (value <= 9))) {
            FCompressionLevel = value;
        }
    }

    public TElPGPCompressingStream() {
        // Defaults are zlib at level 9.
        FAlgorithm = 1;
        FCompressionLevel = 9;

    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Carries the owning stream into the static block processors.
    final static class StreamVars {

        TElPGPCompressingStream self;
    }

}
