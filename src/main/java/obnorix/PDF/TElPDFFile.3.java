package obnorix.PDF;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElPDFFile extends DestructibleObject
{
	protected int fVersion;
	protected boolean FPromptReassemble;

	/**
	 * Reads the header comment into fVersion as major*100 plus a two-digit minor, so "%PDF-1.7"
	 * gives 170 and "1.10" gives 110. Any header that does not fit sets FPromptReassemble instead
	 * of failing.
	 */
	public static final void readDocumentVersion(PdfVersionState state, TElStream f) {
		String s = "";
		f.setPosition(0);
		// Reset first so that a failed parse leaves version 0 rather than a value from an earlier
		// read.
		state.self.fVersion = 0;
		TElPDFObject o = null;
		try
		{
			o = state.self.read1Obj(f);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
		}
		try
		{
			// A null o from a swallowed read error also ends up here.
			if (!(o instanceof TElPDFComment))
			{
				state.self.FPromptReassemble = true;
				return;
			}
			s = SBStrUtils.stringTrim(SBUtils.stringOfBytes(((TElPDFComment)o).getComment()));
			if (SBStrUtils.stringStartsWith(s, "PDF-"))
			{
				s = SBStrUtils.stringSubstring(s, 5);
				int i = SBStrUtils.stringIndexOf(s, '.');
				if (i >= 1)
				{
					try
					{
						if ((s == null ? 0 : s.length()) > i)
							state.self.fVersion = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, i+1));
						// A one-digit minor is scaled to tens, so minor 7 adds 70.
						if (state.self.fVersion < 10)
							state.self.fVersion *= 10;
						state.self.fVersion += 100*SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, 1, i-1));
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
						state.self.fVersion = 0;
						state.self.FPromptReassemble = true;
					}
				}
				else
				{
					// A header without a dot is taken as a bare major version, and a non-number
					// gives 0.
					state.self.fVersion = 100*SBStrUtils.strToIntDef(s, 0);
				}
				o = null;
				try
				{
					o = state.self.read1Obj(f);
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
					state.self.FPromptReassemble = true;
				}
				// A second comment must follow the header with at least 4 bytes.
				if (o instanceof TElPDFComment)
				{
					byte[] b = ((TElPDFComment)o).getComment();
					if (b == null || b.length < 4)
						state.self.FPromptReassemble = true;
					// the marker comment may hold only bytes >= 0x80 apart from line breaks
					for (int i1 = 0, stop2 = (b != null ? b.length : 0) - 1; i1 <= stop2; i1++)
					{
						if ((b[i1] & 0xff) < 0x80 && (b[i1] & 0xff) != 0x0a && (b[i1] & 0xff) != 0x0d)
						{
							state.self.FPromptReassemble = true;
							break;
						}
					}
					byte[][] b1 = new byte[1][];
					ArrayHelper.initByteArrays(b1, 0);
					b1[0] = b;
					SBUtils.releaseArray(b1);
				}
				else
					state.self.FPromptReassemble = true;
			}
			else
				state.self.FPromptReassemble = true;
		}
		finally
		{
			String[] s1 = new String[1];
			ArrayHelper.initStrings(s1, 0);
			s1[0] = s;
			SBUtils.releaseString(s1);
		}
	}

	/**
	 * Reads a big-endian field of len bytes and moves p past it, so bytes 01 02 with len 2 give
	 * 258. A len of 0 consumes nothing and returns def. A negative len or one over 8 throws.
	 */
	public static final int readField(CrossRefState state, byte[] a, int[] p, int len, int def) {
		int i = 0;
		if ((a != null ? a.length : 0) - p[0] < len)
			throw new EElPDFError(720907, "Invalid cross-reference stream data");
		if (len > 4 && len <= 8)
		{
			// Fields wider than 4 bytes are read as 64-bit values that must still fit into an int
			int[] ofs = new int[1];
			ofs[0] = p[0];
			long offs64 = readFieldInt64(state, a, ofs, len, def);
			p[0] = ofs[0];
			// Fields of 5 to 8 bytes are accepted only while their value fits in an int.
			if (offs64 <= Integer.MAX_VALUE)
				i = (int)offs64;
			else
				throw new EElPDFError(720919, "Unsupported field size: %d", len);
		}
		else if (len <= 4 && len >= 0)
		{
			if (len != 0)
			{
				i = 0;
				while (len > 0)
				{
					i = (i << 8) | (a[p[0]] & 0xff);
					p[0] = p[0] + 1;
					len--;
				}
			}
			else
				i = def;
		}
		else
			throw new EElPDFError(720919, "Unsupported field size: %d", len);
		return i;
	}

	public static final long readFieldInt64(CrossRefState state, byte[] a, int[] p, int len, long def) {
		long i = 0;
		if ((a != null ? a.length : 0) - p[0] < len)
			throw new EElPDFError(720907, "Invalid cross-reference stream data");
		if (len > 8 || len < 0)
			throw new EElPDFError(720919, "Unsupported field size: %d", len);
		if (len != 0)
		{
			i = 0;
			while (len > 0)
			{
				i = (i << 8) | (a[p[0]] & 0xff);
				p[0] = p[0] + 1;
				len--;
			}
		}
		else
			i = def;
		return i;
	}

	/**
	 * Expects state.c on the opening '(' and returns the string with its outer parentheses. A
	 * backslash shields the next byte from the parenthesis count.
	 */
	public static final byte[] getString(PdfReadState state) {
		byte[] s = {};
		long ps = state.f.getPosition();
		boolean trying_nonintrusive = false;
		try
		{
			while (true)
			{
				int l = 0;
				boolean nca = true;
				int pc = 0;
				boolean commit = false;
				while ((!state.eof && !commit))
				{
					if (!nca)
					{
						nca = true;
					}
					else
						switch ((state.c[0] & 0xff))
						{
							case 92:
								nca = false;
								break;
							case 40:
								pc++;
								break;
							// The ')' that brings the depth back to zero closes the string.
							case 41:
								if (pc > 1)
									pc--;
								else
								{
									commit = true;
									pc--;
								}
								break;
						}
					// In the second pass, a line break ends the string early when the text after
					// it parses as an object.
					if (trying_nonintrusive && (((state.c[0] & 0xff) == 0x0a || (state.c[0] & 0xff) == 0x0d)))
					{
						ps = state.f.getPosition();
						getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
						boolean wa = false;
						if (!state.eof)
						{
							// getWhile has already consumed the first non-space byte into state.c,
							// so step back one to let read1Obj see it.
							if (SBPDFCore.G_PDFUnterminatedStringWorkaround)
								state.f.setPosition(state.f.getPosition() - 1);
							wa = true;
							try
							{
								wa = state.self.read1Obj(state.f) == null;
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, ""))
									throw e;
							}
						}
						// Returns to the line break, whether or not an object was found, so the
						// stream position is left unchanged by the probe.
						state.f.setPosition(ps - 1);
						readNextChar(state);
						if (!wa)
						{
							// the data after the line break is an object, so the string is closed here
							for (; pc > 0; pc--)
							{
								byte[][] _s1 = new byte[1][];
								ArrayHelper.initByteArrays(_s1, 0);
								_s1[0] = s;
								l = SBPDFCore.addB(_s1, l, (byte)(')'));
								s = _s1[0];
							}
							commit = true;
							continue;
						}
					}
					byte[][] _s1 = new byte[1][];
					ArrayHelper.initByteArrays(_s1, 0);
					_s1[0] = s;
					l = SBPDFCore.addB(_s1, l, (byte)((state.c[0] & 0xff)));
					s = _s1[0];
					readNextChar(state);
				}
				if (!trying_nonintrusive)
				{
					// an unbalanced string, or one that swallowed a dictionary end and "endobj",
					// is read again from its start, this time closing it at a suitable line break
					boolean retry = pc != 0;
					if (!retry)
					{
						int p1 = SBStrUtils.sbPos(SBUtils.bytesOfString(">>"), s, 0);
						if (p1 >= 0 && p1 < l)
						{
							int p2 = SBStrUtils.sbPos(SBUtils.bytesOfString("endobj"), s, p1);
							// The search starts at the ">>" and must end before the last 5 bytes.
							retry = p2 >= 0 && p2 < l - 5;
						}
					}
					if (retry)
					{
						// Rewinds to the opening '(' and re-reads it into state.c.
						state.f.setPosition(ps - 1);
						readNextChar(state);
						s = new byte[0];
						trying_nonintrusive = true;
						continue;
					}
				}
				// Still unbalanced after the second pass, or ended on a pending escape or at end
				// of data, is an error.
				if (commit && nca && pc <= 0)
				{
					byte[] __result = SBBufferUtils.cloneArray(s, 0, l);
					return __result;
				}
				else
					throw new EElPDFParseError(720913, "Illegal string");
			}
		}
		finally
		{
			byte[][] _s2 = new byte[1][];
			ArrayHelper.initByteArrays(_s2, 0);
			_s2[0] = s;
			SBUtils.releaseArray(_s2);
		}
	}

	public static final byte[] getWhile(PdfReadState state, fcnd cnd, boolean v, fcnd vlc) {
		byte[] s = {};
		int l = 0;
		while ((!state.eof && cnd.invoke((byte)(state.c[0] & 0xff))))
		{
			if (v && (vlc == null || vlc.invoke((byte)(state.c[0] & 0xff))))
			{
				byte[][] _s1 = new byte[1][];
				ArrayHelper.initByteArrays(_s1, 0);
				_s1[0] = s;
				l = SBPDFCore.addB(_s1, l, (byte)((state.c[0] & 0xff)));
				s = _s1[0];
			}
			readNextChar(state);
		}
		byte[] __result = SBBufferUtils.cloneArray(s, 0, l);
		byte[][] _s2 = new byte[1][];
		ArrayHelper.initByteArrays(_s2, 0);
		_s2[0] = s;
		SBUtils.releaseArray(_s2);
		return __result;
	}

	public static final TElPDFArray readArray(PdfReadState state, byte[] pre) {
		TElPDFArray a = new TElPDFArray(state.self);
		a.setBefore(pre);
		state.self.readObjs(state.f, a, 1);
		// Steps past the closing delimiter and keeps any whitespace after it as the object's
		// trailing text.
		if (readNextChar(state))
		{
			a.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
		}
		a.setRender(true);
		return a;
	}

	public static final void readBOM(PdfReadState state, byte b) {
		// Byte 239 must be followed by 187 and 191, byte 254 by 255, and byte 255 by 254. Any
		// other byte throws.
		switch ((b & 0xff) - 239)
		{
			case 0:
				readNextChar(state);
				if (state.eof || (state.c[0] & 0xff) != 187)
					throw new EElPDFParseError(720912, "Unexpected character");
				readNextChar(state);
				if (state.eof || (state.c[0] & 0xff) != 191)
					throw new EElPDFParseError(720912, "Unexpected character");
				break;
			case 15:
				readNextChar(state);
				if (state.eof || (state.c[0] & 0xff) != 255)
					throw new EElPDFParseError(720912, "Unexpected character");
				break;
			case 16:
				readNextChar(state);
				if (state.eof || (state.c[0] & 0xff) != 254)
					throw new EElPDFParseError(720912, "Unexpected character");
				break;
			default:
				throw new EElPDFParseError(720912, "Unexpected character");
		}
	}

	public static final TElPDFDictionary readDict(PdfReadState state, byte[] pre) {
		TElPDFDictionary d = new TElPDFDictionary(state.self);
		d.setBefore(pre);
		state.self.readObjs(state.f, d, 2);
		if (readNextChar(state))
		{
			d.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
		}
		d.setRender(true);
		return d;
	}

	/**
	 * Reads one byte into state.c, and sets eof when none could be read.
	 */
	public static final boolean readNextChar(PdfReadState state) {
		boolean __result = false;
		if (SBStreams.streamSize(state.f) > state.f.getPosition())
		{
			byte[][] c = new byte[1][];
			ArrayHelper.initByteArrays(c, 0);
			c[0] = state.c;
			__result = SBStreams.streamReadAvailable(state.f, c, 0, 1) == 1;
			state.c = c[0];
		}
		if (!__result)
			state.eof = true;
		else 
			state.eof = false;
		return __result;
	}

}
