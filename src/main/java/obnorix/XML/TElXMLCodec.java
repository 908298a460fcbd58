/*
 * Converts between XML text and bytes in a named character set, over a TElXMLBufferingStream that
 * the constructor creates, while setStream picks the stream it wraps and fMyStream records whether
 * that inner stream is freed on Destroy. detect or getCodec choose a codec from leading bytes or
 * from a name. Reading goes through nextChar, which has nextBlock decode 4096-byte chunks into a
 * 65536-slot window indexed by byte offset from fBufferOffset. Writing encodes chars through
 * fCharset into fConvBuffer, which writeChar and writeTextElement flush to the buffering stream.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.IPlCharset;
import obnorix.Base.IPlConvBuffer;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBChSConv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TPlConvBuffer;
import obnorix.Base.TPlUTF16;
import obnorix.Base.TPlWideStringStream;

public class TElXMLCodec extends DestructibleObject
{

	protected IPlCharset fCharset = null;
	protected IPlConvBuffer fConvBuffer = new TPlConvBuffer();

	protected IPlCharset fWideCharset; protected TPlUTF16 fWideCharsetObj;
	protected IPlConvBuffer fWideConvBuffer;
	protected TPlWideStringStream fWideStream;

    public static TElXMLCodec create__fpcvirtualclassmethod__(Class fpcSelfClass, TElStream Stream)
    {
        return new TElXMLCodec(Stream);
    }
    public final static class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord rec)
        {
            super(rec);
        }
        public CreateInvoker(Object instance, String methodName, Class[] argumentTypes)
        {
            super(instance, methodName, argumentTypes);
        }
        public CreateInvoker()
        {
        }
        final public TElXMLCodec invoke(TElStream Stream)
        {
            return (TElXMLCodec)invokeObjectFunc(new Object[]{Stream});
        }
    }
    /**
     * Builds an invoker for the static method named create__fpcvirtualclassmethod__ on
     * fpcSelfClass and calls it with Stream, so the class passed in selects which such method
     * runs, and the base one returns a plain TElXMLCodec.
     */
    public static TElXMLCodec create(Class fpcSelfClass, TElStream Stream)
    {
        CreateInvoker rec = new CreateInvoker();
        (new CreateInvoker(fpcSelfClass, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TElStream.class})).fpcDeepCopy(rec);;
        return rec.invoke(Stream);
    }

	protected TElStream fStream;
	/**
	 * True when the inner stream belongs to this codec and is freed in Destroy or handed on by
	 * migrateTo.
	 */
	protected boolean fMyStream;
	protected boolean FWriteBOM;
	protected String FCustomName;

	/**
	 * Slot n holds the char whose bytes start at fBufferOffset + n, and fBufferPositions[n] holds
	 * the byte position after it, or -1 when the slot is empty.
	 */
	protected char[] fBuffer;
	protected long[] fBufferPositions;
	/**
	 * Byte position of the next char nextChar returns, while fCachedSize is where the last
	 * nextBlock stopped decoding.
	 */
	protected long fCachedPosition;
	protected long fCachedSize;
	protected long fBufferOffset;

public static TElXMLCodec getCodec(String code)
{
	TElXMLCodec result;
	String s;
	s = SBStrUtils.stringToLowerInvariant(code);
	// Names are matched after lowercasing, anything other than the UTF-8 or UTF-16 names goes to
	// an 8-bit codec with the lowercased name, and the codec has no stream yet.
	if ((s.equals("utf-8") || s.equals("utf8")))
		result = new TElXMLUTF8Codec(null);
	else
	{
		if ((s.equals("utf-16") || s.equals("utf-16le") || s.equals("utf16") || s.equals("utf16le")))
			result = new TElXMLUnicodeCodec(null);
		else
		{
			if (s.equals("utf-16be") || s.equals("utf16be"))
			{
				result = new TElXMLUnicodeCodec(null);
				((TElXMLUnicodeCodec)result).setBigEndian(true);
			}
			else
				{
					result = new TElXML8BitCodec(s);
				}
		}
	}
	return result;
}

public final TElXMLCodec detect(String code)
{
	return detect(fStream, code);
}



public TElXMLCodec()
{
	this(null);
}

public TElXMLCodec(TElStream Stream)
{
	super();
	fWideStream = new TPlWideStringStream();
	fWideConvBuffer = new TPlConvBuffer();
	fWideCharsetObj = new TPlUTF16();
	fWideCharset = fWideCharsetObj;
	fWideCharset.setBuffer(fWideConvBuffer);
	fStream = new TElXMLBufferingStream();
	fMyStream = true;
	FWriteBOM = true;
	FCustomName = "";
	setStream(Stream);
	fBuffer = new char[0];
	fBufferPositions = new long[0];
}

public static TElXMLCodec detect(TElStream Stream, String code)
{
	TElXMLCodec result;
	byte[] Buffer;
	String s;
	int pos;
	int read;
	Buffer = new byte[0];
	try 
	{
		Buffer = (byte[])ArrayHelper.reallocate(Buffer, new byte[4], false, true);
		// Up to four bytes are peeked and the position is restored, so afterwards only a
		// recognized byte-order mark is skipped.
		pos = (int)(Stream.getPosition());
		read = Stream.read(Buffer, 0, (Buffer != null) ? Buffer.length : 0);
		Stream.setPosition(pos);
		// The mark counts only when four bytes were read and one of the two bytes after it is
		// nonzero.
		if ((read == 4 && (Buffer[0] & 255) == 254 && (Buffer[1] & 255) == 255 && ((Buffer[2] & 255) != 0 || (Buffer[3] & 255) != 0)))
		{
			result = new TElXMLUnicodeCodec(Stream);
			((TElXMLUnicodeCodec)result).setBigEndian(true);
			pos = pos + 2;
			Stream.setPosition(pos);
		}
		else
		{
			if ((read == 4 && (Buffer[0] & 255) == 255 && (Buffer[1] & 255) == 254 && ((Buffer[2] & 255) != 0 || (Buffer[3] & 255) != 0)))
			{
				result = new TElXMLUnicodeCodec(Stream);
				pos = pos + 2;
				Stream.setPosition(pos);
			}
			else
			{
				if ((read >= 3 && (Buffer[0] & 255) == 239 && (Buffer[1] & 255) == 187 && (Buffer[2] & 255) == 191))
				{
					result = new TElXMLUTF8Codec(Stream);
					pos = pos + 3;
					Stream.setPosition(pos);
				}
				else
				{
					// Without a mark, a first byte pair of 0 then 60, or 60 then 0, selects a
					// UTF-16 codec (big-endian for the first) and nothing is skipped.
					if ((read >= 2 && (Buffer[0] & 255) == 0 && (Buffer[1] & 255) == 60))
					{
						result = new TElXMLUnicodeCodec(Stream);
						((TElXMLUnicodeCodec)result).setBigEndian(true);
					}
					else
					{
						if ((read >= 2 && (Buffer[0] & 255) == 60 && (Buffer[1] & 255) == 0))
							result = new TElXMLUnicodeCodec(Stream);
						else
						{
							{
								if (read == 4 && (Buffer[0] & 255) == 0x2B && (Buffer[1] & 255) == 0x41 && (Buffer[2] & 255) == 0x44 && (Buffer[3] & 255) == 0x77)
								{
									result = new TElXML8BitCodec("utf-7");
									((TElXML8BitCodec)result).fMyStream = true;
									((TElXML8BitCodec)result).setStream(Stream);
								}
								else
								{
									// With a given name, the codec is built without a stream and
									// then attached, with ownership set first. With no name, an
									// 8-bit codec is built on Stream directly.
									if (code != null && code.length() > 0)
									{
										s = SBStrUtils.stringToLowerInvariant(code);
										if (!s.equals("utf-8") && !s.equals("utf8"))
											result = new TElXML8BitCodec(s);
										else
											result = new TElXMLUTF8Codec(null);
										result.fMyStream = true;
										result.setStream(Stream);
									}
									else
										result = new TElXML8BitCodec(Stream);
								}
							}
						}
					}
				}
			}
		}
		// setStream records the position at attach time, which can be before the mark was skipped,
		// so it is taken again here.
		result.fCachedPosition = Stream.getPosition();
	}
	finally
	{
		byte[][] __ref = new byte[][]{Buffer};
		SBUtils.releaseArray(__ref);
		Buffer = __ref[0];
	}
	return result;
}

/**
 * Flushes pending output, frees the inner stream only when it is owned, then frees the buffering
 * stream and the wide-string stream.
 */
public void Destroy()
{
	if (fStream != null)
	{
		((TElXMLBufferingStream)fStream).flush();
		if (fMyStream)
		{
			Object[] __ref = new Object[]{((TElXMLBufferingStream)fStream).fStream};
			SBUtils.freeAndNil(__ref);
			((TElXMLBufferingStream)fStream).fStream = (TElStream)__ref[0];
		}
		{
			Object[] __ref = new Object[]{fStream};
			SBUtils.freeAndNil(__ref);
			fStream = (TElStream)__ref[0];
		}
	}
	{
		Object[] __ref = new Object[]{fWideStream};
		SBUtils.freeAndNil(__ref);
		fWideStream = (TPlWideStringStream)__ref[0];
	}
	fWideCharsetObj = null;
	fWideCharset = null;
	fWideConvBuffer = null;
	fCharset = null;
	fConvBuffer = null;

	char[][] buff_ref = new char[][]{fBuffer};
	SBUtils.releaseArray(buff_ref);
	fBuffer = buff_ref[0];

	long[][] bpos_ref = new long[][]{fBufferPositions};
	SBUtils.releaseArray(bpos_ref);
	fBufferPositions = bpos_ref[0];

	super.Destroy();
}

public final void flush()
{
	if (fStream != null)
		((TElXMLBufferingStream)fStream).flush();
}

public String getCharsetName()
{
	String Result;
	if (FCustomName != null && FCustomName.length() > 0)
		Result = FCustomName;
	else
	{
		if (fCharset != null)
			Result = fCharset.getName();
		else
			Result = FCustomName;
	}
	return Result;
}

public String getCustomName()
{
	return FCustomName;
}

public String getName()
{
	return getCharsetName();
}

public boolean getSEOF()
{
	boolean Result;
	// The decoded position must reach the end of decoded data, and the buffering stream must also
	// report end of file.
	Result = fCachedSize <= fCachedPosition && ((TElXMLBufferingStream)fStream).getEndOfFile();
	return Result;
}

public long getSPos()
{
	return fCachedPosition;
}

public long getSSize()
{
	return fStream.getLength();
}

public final TElStream getStream()
{
	return ((TElXMLBufferingStream)fStream).fStream;
}

public boolean getWriteBOM()
{
	return FWriteBOM;
}

public final void migrateTo(TElXMLCodec Codec)
{
	// Any stream the target owned is freed first. Then the inner stream, its position and
	// ownership move over, and this codec keeps no stream. The target takes the decode position
	// only if its own is still 0.
	if (Codec.fMyStream)
	{
		Object[] __ref = new Object[]{((TElXMLBufferingStream)Codec.fStream).fStream};
		SBUtils.freeAndNil(__ref);
		((TElXMLBufferingStream)Codec.fStream).fStream = (TElStream)__ref[0];
	}
	((TElXMLBufferingStream)Codec.fStream).fStream = ((TElXMLBufferingStream)fStream).fStream;
	((TElXMLBufferingStream)Codec.fStream).fPosition = ((TElXMLBufferingStream)fStream).fPosition;
	((TElXMLBufferingStream)fStream).fStream = null;
	Codec.fMyStream = fMyStream;
	fMyStream = false;
	if (Codec.fCachedPosition == 0)
		Codec.fCachedPosition = fCachedPosition;
	Codec.fCachedSize = fCachedSize;
}

public final void nextBlock()
{
	long i;
	int j;
	int k;
	int len;
	int ofs;
	int ch;
	int[] chRef;
	byte[] b;
	long npos;
	boolean eof;
	b = new byte[0];
	npos = fCachedPosition;
	j = (int)(npos - fBufferOffset);
	// Slides or resets the window when npos lies before it or fewer than 4096 slots remain after
	// it. Example: fBufferOffset 0 and npos 62000 move fBufferOffset to 57344, keep slots
	// 57344..65535 as 0..8191, and decoding continues at slot 4656. The move arguments are the
	// slot counts times 2 for chars and times 8 for longs.
	if (j < 0 || j + 4096 >= 65536)
	{
		if ((j + 4096 >= 65536) && (j < 65536))
		{
			fBufferOffset = fBufferOffset + (57344);
			SBBufferUtils.sbMove(fBuffer, 114688, fBuffer, 0, 16384);
			SBBufferUtils.sbMove(fBufferPositions, 458752, fBufferPositions, 0, 65536);
			k = 8192;
		}
		else
		{
			// When npos is just past the window, the last 4096 slots are kept instead, and
			// anything further away restarts the window at fCachedPosition.
			if ((j >= 65536) && (j < 69632))
			{
				fBufferOffset = fBufferOffset + (61440);
				SBBufferUtils.sbMove(fBuffer, 122880, fBuffer, 0, 8192);
				SBBufferUtils.sbMove(fBufferPositions, 491520, fBufferPositions, 0, 32768);
				k = 4096;
			}
			else
			{
				fBufferOffset = fCachedPosition;
				k = 0;
			}
		}
		// Slots from k on are marked empty so chars left from before the slide are never returned.
		for (i = k; i <= 65535; i++)
		{
			fBufferPositions[(int)i] = -1;
		}
	}
	fStream.setPosition(fCachedPosition);
	try 
	{
		b = (byte[])ArrayHelper.reallocate(b, new byte[4096], false, true);
		len = fStream.read(b, 0, 4096);
		if (len > 0)
		{
			eof = ((TElXMLBufferingStream)fStream).getEndOfFile();
			ofs = 0;
			while (len > 0)
			{
				chRef = new int[1];
				// j is the number of bytes consumed and chRef the decoded code point. A j of 0
				// stops the loop and leaves the rest of the bytes for the next call.
				j = fCharset.convertBufferToUCS(b, ofs, len, eof, 0, chRef);
				ch = chRef[0];
				// nothing decoded yet and the very first character is invalid
				if (j == 0 && ch == 65533 && (fCachedPosition == npos) && (eof || len > 16))
					throw new EElXMLEncodingError(725022, (int)(ofs + fCachedPosition), "Invalid character at position: %d", (int)(ofs + fCachedPosition));
				if (j <= 0)
					break;
				k = (int)(npos - fBufferOffset);
				npos = npos + (j);
				ofs = ofs + j;
				len = len - j;
				if (ch == 65534)
					ch = 65535;
				// Stops before slot 65535 so that a surrogate pair at k and k + 1 still fits in
				// the cleared slots.
				if (k > 65534)
					break;
				// ch <= 0xFFFF, compared as unsigned
				if ((0x80000000 ^ ch) <= 0x8000FFFF)
				{
					fBuffer[k] = (char)ch;
					fBufferPositions[k] = npos;
				}
				else
				{
					// The high half's next position is the synthetic k + fBufferOffset + 1, so
					// nextChar then returns the low half at slot k + 1, which holds the real next
					// position.
					ch = ch - (65536);
					fBuffer[k] = (char)(0xD800 | (ch >>> 10) & 0x3FF);
					fBuffer[k + 1] = (char)(0xDC00 | (ch & 0x3FF));
					fBufferPositions[k] = k + fBufferOffset + 1;
					fBufferPositions[k + 1] = npos;
				}
			}
			fCachedSize = npos;
			// When bytes are left undecoded at end of file, the buffering stream is positioned
			// after the last decoded char.
			if (len > 0 && eof)
				fStream.setPosition(npos);
		}
	}
	finally
	{
		byte[][] __ref = new byte[][]{b};
		SBUtils.releaseArray(__ref);
		b = __ref[0];
	}
}

public char nextChar()
{
	char Result;
	int i;
	// Allocated on first use, with every slot marked empty so that the first call goes to
	// nextBlock.
	if (fBuffer == null || fBuffer.length == 0)
	{
		fBuffer = (char[])ArrayHelper.reallocate(fBuffer, new char[65537], false, true);
		fBufferPositions = (long[])ArrayHelper.reallocate(fBufferPositions, new long[65537], false, true);
		for (i = 0; i <= 65535; i++)
		{
			fBufferPositions[i] = -1;
		}
	}
	i = (int)(fCachedPosition - fBufferOffset);
	if ((i < 0 || i >= 65536 || fBufferPositions[i] < 0))
	{
		nextBlock();
		i = (int)(fCachedPosition - fBufferOffset);
		if (i < 0 || i >= 65536 || fBufferPositions[i] < 0)
			throw new EElXMLEncodingError(725023, "TElXMLCodec: unexpected end of file or invalid stream position");
	}
	Result = fBuffer[i];
	// Advances by the byte length of the char, or to the synthetic position between the halves of
	// a surrogate pair.
	fCachedPosition = fBufferPositions[i];
	return Result;
}

public final void setCharsetName(String value)
{
	IPlCharset c;
	c = SBChSConv.createCharset(value);
	// The charset writes into the shared fConvBuffer, which writeChar and writeTextElement flush
	// to fStream.
	c.setBuffer(fConvBuffer);
	fCharset = c;
}

public void setCustomName(String value)
{
	FCustomName = value;
}

public void setSPos(long value)
{
	fCachedPosition = value;
}

public void setSSize(long value)
{
	// The position is pulled back first so it never lies beyond the new length.
	if (fStream.getPosition() > value)
		fStream.setPosition(value);
	fStream.setLength(value);
}

/**
 * Sets the stream the buffering stream wraps and syncs both positions to it, and a null stream
 * also clears ownership.
 */
public void setStream(TElStream value)
{
	((TElXMLBufferingStream)fStream).fStream = value;
	if (value != null)
	{
		((TElXMLBufferingStream)fStream).fPosition = value.getPosition();
		fCachedPosition = value.getPosition();
		fCachedSize = 0;
	}
	if (((TElXMLBufferingStream)fStream).fStream == null)
		fMyStream = false;
}

public void setWriteBOM(boolean value)
{
	FWriteBOM = value;
}

public void writeChar(char c)
{
	int acrm;
	int ucs;
	int[] ucsRef = new int[1];
	acrm = fWideCharsetObj.convertWideCharToUCS(c, ucsRef);
	ucs = ucsRef[0];
	// ucs is encoded only when acrm is 2. A ucs of 65535 writes nothing, except for 0xFEFF, which
	// is encoded as 65279. Other acrm values, or a negative result from fCharset, write the
	// default char instead.
	if (acrm == 2)
	{
		if (ucs != 65535)
			acrm = fCharset.convertFromUCS(ucs);
		else
		{
			if (c == 0xFEFF)
				acrm = fCharset.convertFromUCS((int)65279);
			else
			{
				fConvBuffer.flush(fStream);
				return;
			}
		}
		if (acrm < 0)
			fCharset.writeDefaultChar();
	}
	else
		fCharset.writeDefaultChar();
	fConvBuffer.flush(fStream);
}

public void writeStartup()
{
	fCharset.reset();
	if (FWriteBOM)
		fCharset.writeFileHeader();
	fCharset.writeLineBegin();
}

public void writeTextElement(String s)
{
	int acrm;
	int ucs;
	int[] ucsRef = new int[1];
	fWideStream.setData(s);
	acrm = fWideCharset.convertToUCS(fWideStream, ucsRef);
	ucs = ucsRef[0];
	// acrm is expected to be two per UTF-16 code unit, for example 6 for "abc". A mismatch, or a
	// last ucs other than 65535 that fCharset rejects, writes the default char.
	if ((4 / 2) * ((s != null) ? s.length() : 0) != acrm || (ucs != 65535) && (fCharset.convertFromUCS(ucs) < 0))
		fCharset.writeDefaultChar();
	fWideConvBuffer.clear(false);
	fConvBuffer.flush(fStream);
	fWideStream.clear();
}

public static void fpc_init_typed_consts_helper()
{
}

static
{
    fpc_init_typed_consts_helper();
}

}
