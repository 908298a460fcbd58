package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib's inflate calls over TZStreamRec, handed on to java.util.zip.Inflater. Window bits above 0
 * read the zlib format, below 0 raw deflate data; the window itself is the inflater's 32K, which
 * reads every stream written with a window up to that size. Each call consumes from
 * next_in/avail_in, writes to next_out/avail_out and moves the indices and totals on.
 */
public final class SBZUncompressUnit
{
	/** The stream's internal state: the inflater that carries the data between calls. */
	static final class InflateState extends DestructibleObject
	{
		final Inflater inflater;

		InflateState(boolean raw)
		{
			inflater = new Inflater(raw);
		}
	}

	private SBZUncompressUnit()
	{
	}

	public static int inflateInit_(TZStreamRec[] strm, byte[] version)
	{
		return inflateInit2_(strm, SBZCommonUnit.MAX_WBITS, version);
	}

	public static int inflateInit2_(TZStreamRec[] strm, int windowBits, byte[] version, int streamSize)
	{
		return inflateInit2_(strm, windowBits, version);
	}

	public static int inflateInit2_(TZStreamRec[] strm, int windowBits, byte[] version)
	{
		if (strm[0] == null)
			strm[0] = new TZStreamRec();
		TZStreamRec z = strm[0];
		z.msg = "";
		z.total_in = 0;
		z.total_out = 0;
		z.internal = new InflateState(windowBits < 0);
		return SBZCommonUnit.Z_OK;
	}

	public static int inflate(TZStreamRec[] strm, int flush)
	{
		TZStreamRec z = strm[0];
		if ((z == null) || !(z.internal instanceof InflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		Inflater inf = ((InflateState) z.internal).inflater;
		if (inf.finished())
			return SBZCommonUnit.Z_STREAM_END;
		int availIn = z.avail_in;
		inf.setInput(z.next_in == null ? new byte[0] : z.next_in, z.next_in == null ? 0 : z.next_in_index, availIn);
		int produced;
		try
		{
			produced = (z.avail_out > 0) ? inf.inflate(z.next_out, z.next_out_index, z.avail_out) : 0;
		}
		catch (DataFormatException e)
		{
			z.msg = e.getMessage();
			return SBZCommonUnit.Z_DATA_ERROR;
		}
		int consumed = availIn - inf.getRemaining();
		z.next_in_index += consumed;
		z.avail_in -= consumed;
		z.total_in += consumed;
		z.next_out_index += produced;
		z.avail_out -= produced;
		z.total_out += produced;
		z.adler = inf.getAdler();
		if (inf.finished())
			return SBZCommonUnit.Z_STREAM_END;
		if (inf.needsDictionary())
			return SBZCommonUnit.Z_NEED_DICT;
		if ((consumed == 0) && (produced == 0))
			return SBZCommonUnit.Z_BUF_ERROR;
		return SBZCommonUnit.Z_OK;
	}

	public static int inflateReset(TZStreamRec[] strm)
	{
		TZStreamRec z = strm[0];
		if ((z == null) || !(z.internal instanceof InflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		((InflateState) z.internal).inflater.reset();
		z.total_in = 0;
		z.total_out = 0;
		z.msg = "";
		return SBZCommonUnit.Z_OK;
	}

	public static int inflateEnd(TZStreamRec[] strm)
	{
		TZStreamRec z = strm[0];
		if ((z == null) || !(z.internal instanceof InflateState))
			return SBZCommonUnit.Z_STREAM_ERROR;
		((InflateState) z.internal).inflater.end();
		z.internal = null;
		return SBZCommonUnit.Z_OK;
	}
}
