/*
 * Runs zlib-style deflate and inflate over a TZlibContext whose strm record carries the stream
 * state between calls. The initialize methods set up z.strm for compressing or decompressing
 * (zlib-wrapped, raw with a chosen window, gzip, or deflate64 variants); compress, compressEx,
 * decompress and decompressEx then drive the stream in loops over a scratch buffer;
 * finalizeCompressionEx and finalizeDecompressionEx end it. The compress and decompress methods
 * dereference z.strm, so an initialize method has to run first on the same context. Each library
 * call gets the record in a one-element array, and the record it leaves there is written back to
 * z.strm. Failures surface as exceptions carrying the library return code, passed on unchanged by
 * rethrow.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public final class SBZlib
{
	/**
	 * Raised by decompress when the output would pass the capacity given in dest_len[0].
	 */
	final static String SOutputBufferTooSmall = "Output buffer too small";
	/**
	 * %s receives the deflate return code as a decimal string.
	 */
	final static String SCompressionFailed = "Compression failed, deflate returned [%s]";
	final static String SDecompressionFailed = "Decompression failed, inflate returned [%s]";

  /**
   * Deflates src from src_index for src_len bytes into dest[0] starting at dest_offset, using
   * flush mode 1; dest_len[0] gets the end offset, not the byte count, e.g. dest_offset 10 plus
   * 100 bytes of output gives 110. The caller must size dest[0] for dest_offset plus all output.
   */
  public static final void compress(
		TZlibContext z, 
		byte[] src, 
		int src_index,
		int src_len, 
		byte[][] dest, 
		int dest_offset,
		int[] dest_len)
  {
    int len;
    int outl = dest_offset;

    try
    {
      // Scratch output buffer of 65536 bytes requested; each deflate pass writes into it and the
      // bytes are then copied on to dest[0].
      byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[65536], false, true);
      try
      {
        // Supplies an internal state object when the record has none, so deflate is not handed a
        // null internal field.
        if (z.strm.internal == null)
          z.strm.internal = new internal_state_s();
        z.strm.next_in_index = src_index;
        z.strm.next_in = src;
        z.strm.avail_in = src_len;
        // Repeats while deflate fills the whole buffer, since a full buffer means more output may
        // be waiting; e.g. 70000 bytes of output copy 65536, then 4464 (avail_out 61072), and the
        // loop stops.
        do
        {
          z.strm.next_out = buf;
          z.strm.next_out_index = 0;
          z.strm.avail_out = buf != null ? buf.length : 0;

				// deflate takes the record in an array so it can replace it; writing strr[0] back
				// keeps z.strm on the record the call left.
				TZStreamRec[] strr = new TZStreamRec[1];
				strr[0] = z.strm;
          int __frv = SBZCompressUnit.deflate(strr, 1);
				z.strm = strr[0];

          // Only Z_OK is accepted here, so a Z_STREAM_END or Z_BUF_ERROR result throws as well.
          if (__frv != SBZCommonUnit.Z_OK)
            throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(__frv).toString()}));
          len = buf != null ? buf.length : 0;
          // len - avail_out is the number of bytes this pass produced.
          SBBufferUtils.sbMove(buf, 0, dest[0], outl, len - z.strm.avail_out);
          outl = outl + len - z.strm.avail_out;
        }

        while (z.strm.avail_out == 0);
        dest_len[0] = outl;
      }

      finally
      {
        // On both normal and failing exits the scratch buffer is handed to SBUtils.releaseArray in
        // a one-slot holder.
        byte[][] bufHolder = new byte[1][];
        ArrayHelper.initArray(bufHolder, 0);
        bufHolder[0] = buf;
        SBUtils.releaseArray(bufHolder);
      }
    }
    catch (Throwable e)
    {
      // Exceptions, checked ones included, are rethrown as they are, without wrapping.
      throw rethrow(e);
    }
  }

  /**
   * Inflates src from src_index and hands each chunk, with obj, to a copy of output_func instead
   * of collecting it; the 70000-byte buffer bounds each chunk.
   */
  public static final void decompressEx(
		TZlibContext z, 
		byte[] src, 
		int src_index,
		int src_len, 
		TSBZLibOutputFunc output_func, 
		DestructibleObject obj)
  {
    TSBZLibOutputFunc output_func_m;

    try
    {
      output_func_m = new TSBZLibOutputFunc();
      // The callback is deep-copied into output_func_m, and only the copy is invoked.
      output_func.fpcDeepCopy(output_func_m);
      byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[70000], false, true);
      try
      {
        if (z.strm.internal == null)
          z.strm.internal = new internal_state_s();
        z.strm.next_in = src;
        z.strm.avail_in = src_len;
        z.strm.next_in_index = src_index;
        do
        {
				TZStreamRec[] strr;

          // Input is checked before each inflate, so the loop ends once all of src has been
          // consumed, and at once when src_len is 0.
          if (z.strm.avail_in == 0)
            break;
          z.strm.next_out = buf;
          z.strm.next_out_index = 0;
          z.strm.avail_out = buf != null ? buf.length : 0;

				strr = new TZStreamRec[1];
				strr[0] = z.strm;
          int __frv = SBZUncompressUnit.inflate(strr, 3);
				z.strm = strr[0];

          if ((__frv != SBZCommonUnit.Z_OK) && (__frv != SBZCommonUnit.Z_STREAM_END))
          {
            // Z_BUF_ERROR ends decoding quietly; any code other than Z_OK and Z_STREAM_END raises
            // SDecompressionFailed.
            if (__frv == SBZCommonUnit.Z_BUF_ERROR)
              break;
            throw new Exception(SBStrUtils.format(SDecompressionFailed, new Object[]{Integer.valueOf(__frv).toString()}));
          }

          // stop when the output callback declines more data or the stream has ended
          if (!output_func_m.invoke(buf, (buf != null ? buf.length : 0) - z.strm.avail_out, obj) || __frv == SBZCommonUnit.Z_STREAM_END)
            break;
        }

        while (!false);
      }

      finally
      {
        byte[][] bufHolder = new byte[1][];
        ArrayHelper.initArray(bufHolder, 0);
        bufHolder[0] = buf;
        SBUtils.releaseArray(bufHolder);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Sets up deflate with window bits fixed at -12 and memory level 8; in zlib's convention a
   * negative value selects raw deflate data with no zlib header, here with a 2^12-byte window.
   */
  public static final void initializeCompressionEx(TZlibContext z, int level)
  {

		TZStreamRec[] strr;

    if (z.strm == null)
      z.strm = new TZStreamRec();

		strr = new TZStreamRec[1];
		strr[0] = z.strm;
    SBZCompressUnit.deflateInit2_(strr, level, SBZCommonUnit.Z_DEFLATED, -12, 8, SBZCommonUnit.Z_DEFAULT_STRATEGY, SBZCommonUnit.zlibVersion());
		z.strm = strr[0];
  }

  /**
   * Same loop as the offset-taking compress, but it reads src from index 0 and writes dest[0] from
   * 0, so dest_len[0] here is the byte count.
   */
  public static final void compress(
		TZlibContext z,
		byte[] src,
		int src_len,
		byte[][] dest,
		int[] dest_len)
  {
    int len;
    int outl;

    try
    {
      byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[65536], false, true);
      try
      {
        if (z.strm.internal == null)
          z.strm.internal = new internal_state_s();
        z.strm.next_in_index = 0;
        z.strm.next_in = src;
        z.strm.avail_in = src_len;
        outl = 0;
        do
        {
				TZStreamRec[] strr;

          z.strm.next_out = buf;
          z.strm.next_out_index = 0;
          z.strm.avail_out = buf != null ? buf.length : 0;

				strr = new TZStreamRec[1];
				strr[0] = z.strm;
          int __frv = SBZCompressUnit.deflate(strr, 1);
				z.strm = strr[0];

          if (__frv != SBZCommonUnit.Z_OK)
            throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(__frv).toString()}));
          len = buf != null ? buf.length : 0;
          SBBufferUtils.sbMove(buf, 0, dest[0], outl, len - z.strm.avail_out);
          outl = outl + len - z.strm.avail_out;
        }

        while (z.strm.avail_out == 0);
        dest_len[0] = outl;
      }

      finally
      {
        byte[][] bufHolder = new byte[1][];
        ArrayHelper.initArray(bufHolder, 0);
        bufHolder[0] = buf;
        SBUtils.releaseArray(bufHolder);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Same as the index-taking decompressEx, with reading starting at index 0.
   */
  public static final void decompressEx(
		TZlibContext z,
		byte[] src,
		int src_len,
		TSBZLibOutputFunc output_func,
		DestructibleObject obj)
  {
    TSBZLibOutputFunc output_func_m;

    try
    {
      output_func_m = new TSBZLibOutputFunc();
      output_func.fpcDeepCopy(output_func_m);
      byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[70000], false, true);
      try
      {
        if (z.strm.internal == null)
          z.strm.internal = new internal_state_s();
        z.strm.next_in = src;
        z.strm.avail_in = src_len;
        z.strm.next_in_index = 0;
        do
        {
				TZStreamRec[] strr;

          if (z.strm.avail_in == 0)
            break;
          z.strm.next_out = buf;
          z.strm.next_out_index = 0;
          z.strm.avail_out = buf != null ? buf.length : 0;

				strr = new TZStreamRec[1];
				strr[0] = z.strm;
          int __frv = SBZUncompressUnit.inflate(strr, 3);
				z.strm = strr[0];

          if ((__frv != SBZCommonUnit.Z_OK) && (__frv != SBZCommonUnit.Z_STREAM_END))
          {
            if (__frv == SBZCommonUnit.Z_BUF_ERROR)
              break;
            throw new Exception(SBStrUtils.format(SDecompressionFailed, new Object[]{Integer.valueOf(__frv).toString()}));
          }

          // stop when the output callback declines more data or the stream has ended
          if (!output_func_m.invoke(buf, (buf != null ? buf.length : 0) - z.strm.avail_out, obj) || __frv == SBZCommonUnit.Z_STREAM_END)
            break;
        }

        while (!false);
      }

      finally
      {
        byte[][] bufHolder = new byte[1][];
        ArrayHelper.initArray(bufHolder, 0);
        bufHolder[0] = buf;
        SBUtils.releaseArray(bufHolder);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * window_bits is negated before the call, so passing 15 asks for raw deflate with a 2^15-byte
   * window, like the fixed -12 variant.
   */
  public static final void initializeCompressionEx(TZlibContext z, int level, int window_bits)
  {

		TZStreamRec[] strr;
    if (z.strm == null)
      z.strm = new TZStreamRec();

		strr = new TZStreamRec[1];
		strr[0] = z.strm;
    SBZCompressUnit.deflateInit2_(strr, level, SBZCommonUnit.Z_DEFLATED, -window_bits, 8, SBZCommonUnit.Z_DEFAULT_STRATEGY, SBZCommonUnit.zlibVersion());
		z.strm = strr[0];
  }

  /**
   * Like compress, but finish picks the flush mode: 1 while more data will follow, Z_FINISH for
   * the last chunk, where the Z_STREAM_END answer is also accepted.
   */
  public static final void compressEx(
		TZlibContext z,
		byte[] src,
		int src_len,
		byte[][] dest,
		int[] dest_len,
		boolean finish)
  {
    int len;
    int outl;

    try
    {
      byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[65536], false, true);
      try
      {
        if (z.strm.internal == null)
          z.strm.internal = new internal_state_s();
        z.strm.next_in_index = 0;
        z.strm.next_in = src;
        z.strm.avail_in = src_len;
        outl = 0;
        do
        {
				TZStreamRec[] strr;
				int flush;

          z.strm.next_out = buf;
          z.strm.next_out_index = 0;
          z.strm.avail_out = buf != null ? buf.length : 0;
          if (!finish)
            flush = 1;
          else
            flush = SBZCommonUnit.Z_FINISH;

				strr = new TZStreamRec[1];
				strr[0] = z.strm;
          int __frv = SBZCompressUnit.deflate(strr, flush);
				z.strm = strr[0];

          if (__frv != SBZCommonUnit.Z_OK && __frv != SBZCommonUnit.Z_STREAM_END)
            throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(__frv).toString()}));
          len = buf != null ? buf.length : 0;
          SBBufferUtils.sbMove(buf, 0, dest[0], outl, len - z.strm.avail_out);
          // Same increment as len - avail_out, because len equals buf.length.
          outl = outl + (buf != null ? buf.length : 0) - z.strm.avail_out;
        }

        while (z.strm.avail_out == 0);


        dest_len[0] = outl;
      }

      finally
      {
        byte[][] bufHolder = new byte[1][];
        ArrayHelper.initArray(bufHolder, 0);
        bufHolder[0] = buf;
        SBUtils.releaseArray(bufHolder);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * dest_len[0] is read as the capacity of dest[0] and overwritten with the total written; inflate
   * output is gathered into dest[0] from offset 0.
   */
  public static final void decompress(
		TZlibContext z,
		byte[] src,
		int src_len,
		byte[][] dest,
		int[] dest_len)
  {
    int totlen;
    int len;

    try
    {
      byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[65536], false, true);
      try
      {
        if (z.strm.internal == null)
          z.strm.internal = new internal_state_s();
        z.strm.next_in = src;
        z.strm.avail_in = src_len;
        z.strm.next_in_index = 0;
        totlen = 0;
        do
        {
				TZStreamRec[] strr;

          if (z.strm.avail_in == 0)
            break;
          z.strm.next_out = buf;
          z.strm.next_out_index = 0;
          z.strm.avail_out = buf != null ? buf.length : 0;

				strr = new TZStreamRec[1];
				strr[0] = z.strm;
          int __frv = SBZUncompressUnit.inflate(strr, 1);
				z.strm = strr[0];

          if ((__frv != SBZCommonUnit.Z_OK) && (__frv != SBZCommonUnit.Z_STREAM_END))
          {
            if (__frv == SBZCommonUnit.Z_BUF_ERROR)
              break;
            throw new Exception(SBStrUtils.format(SDecompressionFailed, new Object[]{Integer.valueOf(__frv).toString()}));
          }

				len = (buf != null ? buf.length : 0) - z.strm.avail_out;
				// Checked before copying, e.g. capacity 1000 with 800 bytes written and 300 more
				// from this pass throws, leaving the first 800 in dest[0].
				if (dest_len[0] < totlen + len)
					throw new Exception(SOutputBufferTooSmall);
          SBBufferUtils.sbMove(buf, 0, dest[0], totlen, len);
          totlen = totlen + len;
          // Z_STREAM_END ends the loop only after its final chunk has been copied.
          if (__frv == SBZCommonUnit.Z_STREAM_END)
            break;
        }

        while (!false);
        dest_len[0] = totlen;
      }

      finally
      {
        byte[][] bufHolder = new byte[1][];
        ArrayHelper.initArray(bufHolder, 0);
        bufHolder[0] = buf;
        SBUtils.releaseArray(bufHolder);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Completes a compression stream by calling deflate with no input and Z_FINISH, gathering the
   * trailing output into dest[0] from offset 0, then ends the deflate state with deflateEnd.
   */
  public static final void finalizeCompressionEx(TZlibContext z, byte[][] dest, int[] dest_len)
  {
    int outl;
    int len;

    try
    {
      byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[4096], false, true);
      try
      {
        if (z.strm.internal == null)
          z.strm.internal = new internal_state_s();
        z.strm.next_in_index = 0;
        z.strm.next_in = new byte[0];
        z.strm.avail_in = 0;
        outl = 0;
        do
        {
				TZStreamRec[] strr;

          z.strm.next_out = buf;
          z.strm.next_out_index = 0;
          z.strm.avail_out = buf != null ? buf.length : 0;

				strr = new TZStreamRec[1];
				strr[0] = z.strm;
          int __frv = SBZCompressUnit.deflate(strr, SBZCommonUnit.Z_FINISH);
				z.strm = strr[0];

          // Each pass must return Z_STREAM_END; any other code throws before that pass's output is
          // copied.
          if (__frv != SBZCommonUnit.Z_STREAM_END)
            throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(__frv).toString()}));
          len = buf != null ? buf.length : 0;
          SBBufferUtils.sbMove(buf, 0, dest[0], outl, len - z.strm.avail_out);
          outl = outl + (buf != null ? buf.length : 0) - z.strm.avail_out;
        }

        while (z.strm.avail_out == 0);

        dest_len[0] = outl;

			TZStreamRec[] strr;

			strr = new TZStreamRec[1];
			strr[0] = z.strm;
        // Reached only after the trailing output is copied and dest_len[0] is set; a thrown
        // exception skips it.
        SBZCompressUnit.deflateEnd(strr);
			z.strm = strr[0];
      }

      finally
      {
        byte[][] bufHolder = new byte[1][];
        ArrayHelper.initArray(bufHolder, 0);
        bufHolder[0] = buf;
        SBUtils.releaseArray(bufHolder);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Ends the inflate state held in z.strm; the one-element array lets inflateEnd replace the
   * record.
   */
  public static final void finalizeDecompressionEx(TZlibContext z)
  {

		TZStreamRec[] strr;

		strr = new TZStreamRec[1];
		strr[0] = z.strm;
    SBZUncompressUnit.inflateEnd(strr);
		z.strm = strr[0];
  }

  public static final void initializeCompression(TZlibContext z, int level)
  {

		TZStreamRec[] __arr;
		int lev = level;

    if (z.strm == null)
      z.strm = new TZStreamRec();

    // Levels outside 1..9 fall back to 6, e.g. 0 and 12 both become 6.
    if ((level < 1) || (level > 9))
      lev = 6;

		__arr = new TZStreamRec[1];
		__arr[0] = z.strm;

    SBZCompressUnit.deflateInit_(__arr, lev, SBZCommonUnit.zlibVersion());

		z.strm = __arr[0];
  }

  /**
   * Sets up inflate for zlib-wrapped data, creating the record if absent and clearing both buffer
   * indices and the deflate64 flag.
   */
  public static final void initializeDecompression(TZlibContext z)
  {
		TZStreamRec[] __arr;

		if (z.strm == null)
		 z.strm = new TZStreamRec();
		z.strm.next_in_index = 0;
		z.strm.next_out_index = 0;

		z.strm.deflate64 = false;

		__arr = new TZStreamRec[1];
		__arr[0] = z.strm;

		SBZUncompressUnit.inflateInit_(__arr, SBZCommonUnit.zlibVersion());

		z.strm = __arr[0];
  }

  public static final void initializeDecompression64(TZlibContext z)
  {
		TZStreamRec[] __arr;

		// initializeDecompression always clears deflate64, so the flag is set after it, and the
		// stream is then reset with inflateReset.
		initializeDecompression(z);
		z.strm.deflate64 = true;

		__arr = new TZStreamRec[1];
		__arr[0] = z.strm;
		SBZUncompressUnit.inflateReset(__arr);

		z.strm = __arr[0];
  }

  public static final void initializeDecompressionEx(TZlibContext z, boolean use_gzip)
  {

		TZStreamRec[] __arr;

		if (z.strm == null)
			z.strm = new TZStreamRec();
		z.strm.next_in_index = 0;
		z.strm.next_out_index = 0;
		z.strm.deflate64 = false;
		if (!use_gzip)
		{
			__arr = new TZStreamRec[1];
			__arr[0] = z.strm;
			SBZUncompressUnit.inflateInit2_(__arr, -16, SBZCommonUnit.zlibVersion());

			z.strm = __arr[0];
		}
		else
		{
			__arr = new TZStreamRec[1];
			__arr[0] = z.strm;
			SBZUncompressUnit.inflateInit2_(__arr, 16, SBZCommonUnit.zlibVersion());

			z.strm = __arr[0];
		}

  }

  public static final void initializeDecompressionEx64(TZlibContext z, boolean use_gzip)
  {

		TZStreamRec[] __arr;

		// initializeDecompressionEx clears deflate64 on both branches, so the flag is set after it
		// and the stream is reset again.
		initializeDecompressionEx(z, use_gzip);
		z.strm.deflate64 = true;

		__arr = new TZStreamRec[1];
		__arr[0] = z.strm;
		SBZUncompressUnit.inflateReset(__arr);

		z.strm = __arr[0];
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
    // RuntimeException return type only lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
