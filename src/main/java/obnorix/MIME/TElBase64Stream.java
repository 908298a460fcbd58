/*
 * Base64 MIME transfer-encoding stream layered over an inner TElStream, with one encoder context
 * for writing and one decoder context for reading. writeEx encodes the caller's bytes in chunks
 * and writes the text straight to the inner stream. Any tail the encoder holds back is only
 * emitted by flush, so flush must follow the last write. read pulls raw text into fReadBuf,
 * decodes it into fOutBuffer and copies from there, finalizing and resetting the decoder once
 * input runs out. reInit resets both contexts and the counters before handing the stream and line
 * lengths to the parent.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBEOLMarker;

import obnorix.Base.IntMath;

public class TElBase64Stream 
	extends TElMimeEncodingStream
{
	/**
	 * Encoder state shared by writeEx and flush; every initialisation of it in this class uses
	 * 64-character lines ended by CRLF, whatever splitOnLen is.
	 */
	protected TSBBase64Context fBase64Encode = new TSBBase64Context();
	protected TSBBase64Context fBase64Decode;
	/**
	 * Number of decoded bytes waiting at the start of fOutBuffer; read consumes them from the
	 * front, and flush and reInit set it to 0.
	 */
	protected int fInOutBuf;
	/**
	 * Offset in fReadBuf where new raw input is appended; read resets it to 0 after each copy, so
	 * every refill starts at the buffer's start.
	 */
	protected int fInReadBuf;
	protected byte[] fOutBuffer;
	/**
	 * Set by writeEx and cleared by read and reInit; flush only finalizes the encoder while it is
	 * set.
	 */
	protected boolean fWriteMode;
	/**
	 * Raw encoded input read from the inner stream, sized 2048000 bytes by both constructors.
	 */
	protected byte[] fReadBuf;

	static 
	{
		initTypedConsts();
	}

	public TElBase64Stream()
	{
		super();
		SBEncoding.b64InitializeDecoding(this.fBase64Decode = new TSBBase64Context());
		// Liberal decoding is switched on here and again after every decoder reset in reInit and
		// read.
		this.fBase64Decode.LiberalMode = true;
		SBEncoding.b64InitializeEncoding(this.fBase64Encode, 64, TSBEOLMarker.emCRLF, false);
		this.fWriteMode = false;
		this.fReadBuf = (byte[]) ArrayHelper.setLength(this.fReadBuf, new byte[2048000], false, true);
	}

	/**
	 * Builds an invoker from cls, the method name and its parameter types, copies it into invoker
	 * and runs it, so the class passed in decides which create__fpcvirtualclassmethod__ builds the
	 * object.
	 */
	public static TElBase64Stream create(Class cls)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElBase64Stream create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElBase64Stream();
	}

	public static final class CreateInvoker
		extends app.crypto.support.VirtualClassMethodInvoker
	{
		public CreateInvoker(app.crypto.support.MethodRecord code)
		{
			super(code);
		}

		public CreateInvoker(Object code, String code2, Class[] code3)
		{
			super(code, code2, code3);
		}

		public CreateInvoker()
		{
		}

		public final TElBase64Stream invoke()
		{
			return (TElBase64Stream) this.invokeObjectFunc(new Object[] { 
				});

		}

	}

	@Override
	public int getDecodedSize(int dataSize)
	{
		int result;

		if (dataSize > 0)
		{
			int sl;

			// With no positive split length, lines of 50 characters are assumed.
			if (this.getSplitOnLen() <= 0)
				sl = 50;
			else
				sl = this.getSplitOnLen();

			if (sl <= 0)
				sl = 70;

			// Takes off two bytes of line break for each block that IntMath.blockCount counts over
			// sl-sized lines.
			if (sl > 0)
				dataSize -= IntMath.blockCount(dataSize, sl, 1, sl) << 1;

			// Adding 3 before dividing by 4 counts a partial group as whole, each 4-character
			// group giving 3 bytes: 9 remaining characters give (12 >>> 2) * 3 = 9 bytes.
			dataSize += 3;
			result = (dataSize >>> 2) * 3;
		}
		else
			result = 0;

		return result;
	}


	public TElBase64Stream(TElStream baseStream, int splitOnLen, int splitOutLen)
	{
		super();
		this.fBase64Decode = new TSBBase64Context();
		this.reInit(baseStream, splitOnLen, splitOutLen);
		this.fReadBuf = (byte[]) ArrayHelper.setLength(this.fReadBuf, new byte[2048000], false, true);
	}

	public static TElBase64Stream create(Class cls, TElStream baseStream, int splitOnLen, int splitOutLen)
	{
		CreateWithStreamInvoker invoker = new CreateWithStreamInvoker();
		new CreateWithStreamInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElStream.class, int.class, int.class }).fpcDeepCopy(invoker);
		return invoker.invoke(baseStream, splitOnLen, splitOutLen);
	}

	public static TElBase64Stream create__fpcvirtualclassmethod__(Class cls, TElStream baseStream, int splitOnLen, int splitOutLen)
	{
		return new TElBase64Stream(baseStream, splitOnLen, splitOutLen);
	}

	public static final class CreateWithStreamInvoker
		extends app.crypto.support.VirtualClassMethodInvoker
	{
		public CreateWithStreamInvoker(app.crypto.support.MethodRecord code)
		{
			super(code);
		}

		public CreateWithStreamInvoker(Object code, String code2, Class[] code3)
		{
			super(code, code2, code3);
		}

		public CreateWithStreamInvoker()
		{
		}

		public final TElBase64Stream invoke(TElStream baseStream, int splitOnLen, int splitOutLen)
		{
			return (TElBase64Stream) this.invokeObjectFunc(new Object[] { 
				baseStream, 
				Integer.valueOf(splitOnLen), 
				Integer.valueOf(splitOutLen) });

		}

	}

	public static String getEncodingName(Class cls)
	{
		return TElMimeEncodingStream.getEncodingName(cls);
	}

	public static String getEncodingName__fpcvirtualclassmethod__(Class cls)
	{
		return "Base64";
	}

	public static int getSplitOutLenDefault(Class cls)
	{
		return TElMimeEncodingStream.getSplitOutLenDefault(cls);
	}

	public static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class cls)
	{
		return SBMIMEEnc.cSplitOutLenDefByEnc[2];
	}

	public static void initTypedConsts()
	{
	}

	@Override
	public void Destroy()
	{
		// releaseArray works on a one-element holder, so each buffer is passed in one and the
		// value it leaves is written back before the parent is destroyed.
		byte[][] pbuf = new byte[][] { this.fReadBuf };
		SBUtils.releaseArray(pbuf);
		this.fReadBuf = pbuf[0];
		byte[][] pbuf1 = new byte[][] { this.fOutBuffer };
		SBUtils.releaseArray(pbuf1);
		this.fOutBuffer = pbuf1[0];
		super.Destroy();
	}

	@Override
	public void flush()
	{
		byte[] flushBuf;
		byte[] finBuf;
		int[] tailBytes;
		byte[][] pbuf;
		byte[] pbyte;
		int Result;
		flushBuf = new byte[0];
		// Nothing is finalized without an inner stream, outside write mode, or when the encoder
		// holds no tail bytes; the counters below are reset in every case.
		if (this.fStream == null || !this.fWriteMode || this.fBase64Encode.TailBytes == 0)
		{
		}
		else
		{
			tailBytes  = new int[] {0};
			pbuf = new byte[][] {flushBuf};
			// the first call reports the size of the tail, the second one writes it
			SBEncoding.b64FinalizeEncoding(this.fBase64Encode, pbuf, 0, tailBytes);
			pbyte = pbuf[0];
			finBuf = new byte[tailBytes[0]];
			Result = tailBytes[0];
			finBuf = (byte[]) ArrayHelper.setLength(pbyte, finBuf, false, true);
			pbuf[0] = finBuf;
			SBEncoding.b64FinalizeEncoding(this.fBase64Encode, pbuf, 0, tailBytes);
			finBuf = pbuf[0];
			Result = tailBytes[0];
			// Restarting the encoder after the tail lets later writes begin a fresh encoding with
			// no held-back bytes.
			SBEncoding.b64InitializeEncoding(this.fBase64Encode, 64, TSBEOLMarker.emCRLF, false);
			this.fStream.write(finBuf, 0, Result);
			byte[][] finBufCopy = new byte[][] { finBuf };
			SBUtils.releaseArray(finBufCopy);
		}

		// Zeroing fInOutBuf drops any decoded bytes that read had buffered but not yet returned.
		this.fInReadBuf = 0;
		this.fInOutBuf = 0;
	}

	@Override
	public int getEncodedSize(int plainSize)
	{
		int result;

		if (plainSize > 0)
		{
			// Each started 3-byte group becomes 4 characters and each full line of fSplitOnLen
			// characters adds a 2-byte break: 100 bytes give 34 * 4 = 136, and with fSplitOnLen 64
			// that is 136 + (2 << 1) = 140.
			result = ((plainSize + 2) / 3) << 2;
			if (this.fSplitOnLen > 0)
				result += (result / this.fSplitOnLen) << 1;
		}
		else
			result = 0;

		return result;
	}

	@Override
	public void reInit(TElStream baseStream, int splitOnLen, int splitOutLen)
	{
		this.fInReadBuf = 0;
		this.fInOutBuf = 0;
		this.fWriteMode = false;
		SBEncoding.b64InitializeDecoding(this.fBase64Decode);
		this.fBase64Decode.LiberalMode = true;
		SBEncoding.b64InitializeEncoding(this.fBase64Encode, 64, TSBEOLMarker.emCRLF, false);
		// fOutBuffer starts at 3 bytes; read grows it whenever a decode pass reports that more
		// room is needed.
		this.fOutBuffer = (byte[]) ArrayHelper.setLength(this.fOutBuffer, new byte[3], false, true);
		super.reInit(baseStream, splitOnLen, splitOutLen);
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		int Result;
		byte[] ebuf;
		byte[] pbyte;
		int bw;
		int br;
		int needed;
		int bufLen;
		Result = 0;
		// Any read leaves write mode, so a later flush will not finalize the encoder.
		this.fWriteMode = false;
		while (true)
		{
			// New input is read and decoded only while the buffered output does not already exceed
			// the request.
			if (this.fInOutBuf <= count)
			{
				br = this.fInReadBuf;
				if (this.fStreamLen > 0)
				{
					// Reads at most 2047992 - br bytes, leaving 8 bytes of fReadBuf unused, and
					// only while fStreamLen is positive.
					bw = this.readFromInnerStream(this.fReadBuf, br, 2047992 - br);
					br += bw;
				}

				if (br > 0)
				{
					boolean dResult = true;
					int[] bread = new int[] { 0 };
					byte[][] pbuf = new byte[][] { this.fOutBuffer };
					// a failed pass reports the output size it needs; grow the buffer and decode again
					dResult = SBEncoding.b64Decode(this.fBase64Decode, this.fReadBuf, 0, br, pbuf, this.fInOutBuf, bread);
					pbyte = pbuf[0];
					this.fOutBuffer = pbyte;
					ebuf = pbyte;
					bw = bread[0];
					if (!dResult)
					{
						needed = this.fInOutBuf + bw;
						if (ebuf != null)
							bufLen = ebuf.length;
						else
							bufLen = 0;

						if (bufLen < needed)
							this.fOutBuffer = (byte[]) ArrayHelper.setLength(ebuf, new byte[needed], false, true);

						pbuf[0] = this.fOutBuffer;
						bread = new int[] { bw };
						dResult = SBEncoding.b64Decode(this.fBase64Decode, this.fReadBuf, 0, br, pbuf, this.fInOutBuf, bread);
						pbyte = pbuf[0];
						this.fOutBuffer = pbyte;
						bw = bread[0];
						// If decoding still fails after the buffer was grown, the loop stops and
						// the bytes already copied are returned.
						if (!dResult)
							break;

						this.fInOutBuf += bw;
					}
				}

				// When no raw input arrived or fStreamLen is 0, the decoder is finalized with the
				// same size-then-write pattern and then reset, so the next read starts a new
				// decode.
				if (br == 0 || this.fStreamLen == 0)
				{
					int[] bread = new int[] { 0 };
					byte[][] pbuf = new byte[][]{this.fOutBuffer};
					SBEncoding.b64FinalizeDecoding(this.fBase64Decode, pbuf, 0, bread);
					pbyte = pbuf[0];
					this.fOutBuffer = pbyte;
					ebuf = pbyte;
					bw = bread[0];
					needed = this.fInOutBuf + bw;
					if (ebuf != null)
						bufLen = ebuf.length;
					else
						bufLen = 0;

					if (bufLen < needed)
						this.fOutBuffer = (byte[]) ArrayHelper.setLength(ebuf, new byte[needed], false, true);

					pbuf = new byte[][] { this.fOutBuffer };
					bread = new int[] { bw };
					SBEncoding.b64FinalizeDecoding(this.fBase64Decode, pbuf, this.fInOutBuf, bread);
					pbyte = pbuf[0];
					this.fOutBuffer = pbyte;
					bw = bread[0];
					SBEncoding.b64InitializeDecoding(this.fBase64Decode);
					this.fBase64Decode.LiberalMode = true;
					this.fInOutBuf += bw;
				}
			}

			// bw is the smaller of the buffered output and count, then capped to the room left in
			// the caller's buffer: 10 buffered, count 8 and Result 5 give bw = 3.
			br = this.fInOutBuf;
			if (br < count)
				bw = br;
			else
				bw = count;

			if (br < bw)
				bw = br;

			if (Result + bw > count)
				bw = count - Result;

			// With nothing buffered and nothing new decoded, read returns what it has, possibly 0.
			if (bw == 0)
				return Result;

			SBBufferUtils.sbMove(this.fOutBuffer, 0, buffer, Result, bw);
			// Shifts the unread decoded bytes to the front so fOutBuffer always starts with the
			// next byte to return.
			SBBufferUtils.sbMove(this.fOutBuffer, bw, this.fOutBuffer, 0, this.fInOutBuf - bw);
			Result += bw;
			this.fInOutBuf -= bw;
			this.fInReadBuf = 0;
			if (count == Result)
				break;
		}

		return Result;
	}

	@Override
	public int writeEx(byte[] buffer, int offset, int count)
	{
		byte[] writeBuf;
		byte[] pbyte;
		int avail;
		int outl;
		byte[] tgt;
		int blen;
		writeBuf = new byte[0];
		this.fWriteMode = true;
		if (count != 0)
		{
			// Input is encoded in chunks of at most 2048000 bytes, and the output buffer is sized
			// once for a full chunk plus 1024 bytes of headroom.
			blen = (int) SBUtils.min(count, 2048000L);
			writeBuf = (byte[]) ArrayHelper.setLength(writeBuf, new byte[SBEncoding.b64EstimateEncodedSize(this.fBase64Encode, blen) + 1024], false, true);
			avail = count;
			while (avail > 0)
			{
				// Only the last chunk is shortened: with count 5000000, chunks of 2048000, 2048000
				// and 904000 bytes are encoded.
				blen = (int) SBUtils.min((long) blen, (long) avail);
				tgt = writeBuf;
				if (tgt != null)
					outl = tgt.length;
				else
					outl = 0;

				byte[][] pbuf = new byte[][] { writeBuf };
				// outlRef carries the buffer capacity in and the number of encoded bytes out, and
				// that many bytes are then written to the inner stream.
				int[] outlRef = new int[] { outl };
				SBEncoding.b64Encode(this.fBase64Encode, buffer, offset, blen, pbuf, 0, outlRef);
				pbyte = pbuf[0];
				writeBuf = pbyte;
				outl = outlRef[0];
				SBStreams.streamWrite(this.fStream, writeBuf, 0, outl);
				offset += blen;
				avail -= blen;
			}

			byte[][] pbuf = new byte[][] { writeBuf };
			SBUtils.releaseArray(pbuf);
			writeBuf = pbuf[0];
			// The full count is reported as written; bytes the encoder holds back stay in
			// fBase64Encode until flush.
			return count;
		}

		return count;
	}
}
