package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.zip.Deflater;

/**
 * zlib's deflate calls over TZStreamRec, handed on to java.util.zip.Deflater. Window bits above 0
 * write the zlib format, below 0 raw deflate data (always with the deflater's 32K window). A
 * partial or sync flush ends the output on a byte boundary, a full flush also resets the
 * dictionary, and Z_FINISH ends the stream.
 */
public final class SBZCompressUnit
{
	/** The stream's internal state: the deflater that carries the data between calls. */
	static final class DeflateState extends DestructibleObject
	{
		final Deflater deflater;

		DeflateState(int level, boolean raw, int strategy)
		{
			deflater = new Deflater(level, raw);
			if (strategy == 1)
				deflater.setStrategy(Deflater.FILTERED);
			else if (strategy == 2)
				deflater.setStrategy(Deflater.HUFFMAN_ONLY);
		}
	}

	private SBZCompressUnit()
	{
	}

	public static int deflateInit_(TZStreamRec[] strm, int level, byte[] version)
	{
		return deflateInit2_(strm, level, SBZCommonUnit.Z_DEFLATED, SBZCommonUnit.MAX_WBITS, 8, SBZCommonUnit.Z_DEFAULT_STRATEGY, version);
	}

	public static int deflateInit2_(TZStreamRec[] strm, int level, int method, int windowBits, int memLevel, int strategy, byte[] version)
	{
		if ((method != SBZCommonUnit.Z_DEFLATED) || (level < -1) || (level > 9))
			return SBZCommonUnit.Z_STREAM_ERROR;
		if (strm[0] == null)
			strm[0] = new TZStreamRec();
		TZStreamRec z = strm[0];
		z.msg = "";
		z.total_in = 0;
		z.total_out = 0;
		z.internal = new DeflateState(level, windowBits < 0, strategy);
		return SBZCommonUnit.Z_OK;
	}

	public static int deflate(TZStreamRec[] strm, int flush)
	{
		TZStreamRec z = strm[0];
		if ((z == null) || !(z.internal instanceof DeflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		if (z.avail_out == 0)
			return SBZCommonUnit.Z_BUF_ERROR;
		Deflater def = ((DeflateState) z.internal).deflater;
		int availIn = z.avail_in;
		long readBefore = def.getBytesRead();
		def.setInput(z.next_in == null ? new byte[0] : z.next_in, z.next_in == null ? 0 : z.next_in_index, availIn);
		int mode = Deflater.NO_FLUSH;
		if (flush == SBZCommonUnit.Z_FINISH)
			def.finish();
		else if (flush == SBZCommonUnit.Z_FULL_FLUSH)
			mode = Deflater.FULL_FLUSH;
		else if (flush != SBZCommonUnit.Z_NO_FLUSH)
			mode = Deflater.SYNC_FLUSH;
		int produced = def.deflate(z.next_out, z.next_out_index, z.avail_out, mode);
		int consumed = (int) (def.getBytesRead() - readBefore);
		z.next_in_index += consumed;
		z.avail_in -= consumed;
		z.total_in += consumed;
		z.next_out_index += produced;
		z.avail_out -= produced;
		z.total_out += produced;
		z.adler = def.getAdler();
		if (def.finished())
			return SBZCommonUnit.Z_STREAM_END;
		return SBZCommonUnit.Z_OK;
	}

	public static int deflateEnd(TZStreamRec[] strm)
	{
		TZStreamRec z = strm[0];
		if ((z == null) || !(z.internal instanceof DeflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		((DeflateState) z.internal).deflater.end();
		z.internal = null;
		return SBZCommonUnit.Z_OK;
	}
}
