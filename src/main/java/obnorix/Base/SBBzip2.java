package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * The bzip2 unit the archive units call: a context is initialized, fed blocks, then finalized,
 * and every piece of output goes to the caller's output function as (buffer, offset, length,
 * param). The codec is handed on to Apache Commons Compress. Decompression collects the
 * compressed blocks and decodes them when the context is finalized, as the decoder reads whole
 * streams.
 */
public final class SBBzip2
{
    private SBBzip2() {}

    /** Compressor state kept in the context's stream record. */
    static final class CompressState extends DestructibleObject
    {
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        BZip2CompressorOutputStream encoder;
    }

    /** Decompressor state kept in the context's stream record. */
    static final class DecompressState extends DestructibleObject
    {
        final ByteArrayOutputStream input = new ByteArrayOutputStream();
    }

    /**
     * level is the block size in 100 kB units (1 to 9; other values are brought into that range).
     * verbosity and workFactor tune the reference encoder's diagnostics and fallback sort; this
     * codec has neither.
     */
    public static void initializeCompression(TBzip2Context context, int level, int verbosity, int workFactor)
    {
        context.strm = new bz_stream();
        CompressState state = new CompressState();
        int blockSize = Math.max(BZip2CompressorOutputStream.MIN_BLOCKSIZE,
            Math.min(BZip2CompressorOutputStream.MAX_BLOCKSIZE, level));
        try
        {
            state.encoder = new BZip2CompressorOutputStream(state.pending, blockSize);
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage(), e);
        }
        context.strm.state_e = state;
    }

    public static void compress(TBzip2Context context, byte[] data, int offset, int size,
        TSBBzip2OutputFunc output, DestructibleObject param)
    {
        CompressState state = (CompressState) context.strm.state_e;
        try
        {
            state.encoder.write(data, offset, size);
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage(), e);
        }
        flush(state.pending, output, param);
    }

    public static void finalizeCompression(TBzip2Context context, TSBBzip2OutputFunc output, DestructibleObject param)
    {
        CompressState state = (CompressState) context.strm.state_e;
        try
        {
            // close finishes the stream; a finish before it would make close write the last run again
            state.encoder.close();
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage(), e);
        }
        flush(state.pending, output, param);
        context.strm.state_e = null;
    }

    /**
     * verbosity and small (the reference decoder's low-memory mode) have no counterpart here.
     */
    public static void initializeDecompression(TBzip2Context context, int verbosity, boolean small)
    {
        context.strm = new bz_stream();
        context.strm.state_d = new DecompressState();
    }

    public static void decompress(TBzip2Context context, byte[] data, int offset, int size,
        TSBBzip2OutputFunc output, DestructibleObject param)
    {
        ((DecompressState) context.strm.state_d).input.write(data, offset, size);
    }

    /**
     * Decodes the collected stream (concatenated bzip2 streams included) and hands the result to
     * output in pieces; corrupt data raises EObnoRixError.
     */
    public static void finalizeDecompression(TBzip2Context context, TSBBzip2OutputFunc output, DestructibleObject param)
    {
        DecompressState state = (DecompressState) context.strm.state_d;
        context.strm.state_d = null;
        if (state.input.size() == 0)
            return;
        byte[] chunk = new byte[65536];
        try (InputStream in = new BZip2CompressorInputStream(new ByteArrayInputStream(state.input.toByteArray()), true))
        {
            int read;
            while ((read = in.read(chunk, 0, chunk.length)) > 0)
                output.invoke(chunk, 0, read, param);
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage(), e);
        }
    }

    private static void flush(ByteArrayOutputStream pending, TSBBzip2OutputFunc output, DestructibleObject param)
    {
        if (pending.size() == 0)
            return;
        byte[] bytes = pending.toByteArray();
        pending.reset();
        output.invoke(bytes, 0, bytes.length, param);
    }
}
