/*
 * Parses one part of a multipart HTTP body in one of two ways: from a byte range held in memory
 * (parse), or from a stream placed at the part's headers (parseStream). Both routes split the raw
 * header block into upper-cased NAME=value entries with splitHeaders. processHeader then takes the
 * multipart flag, the boundary and the form name and file name from those entries. In memory mode
 * the body is copied into FContent; in stream mode only its start offset and size are kept, and
 * getContent reads them when asked. A non-null FStream is what switches between the two modes.
 */
package obnorix.HTTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

public class TElHTTPMultipartReaderPart extends EventSender
{
	/**
	 * Body bytes in memory mode, filled by parse; getContent ignores this once FStream is set.
	 */
	protected byte[] FContent;
	/**
	 * Body length in stream mode, set by parseStream; getContent reads exactly this many bytes
	 * from FContentStartPos.
	 */
	protected long FContentSize;
	/**
	 * Absolute stream offset of the first body byte, set by readHeaderFromStream.
	 */
	protected long FContentStartPos;
	/**
	 * Header lines are stored as upper-cased NAME=value strings by splitHeaders, which is why
	 * processHeader compares names with upper-case constants.
	 */
	protected TElStringList FHeaders;
	protected boolean FIsMultipart;
	protected String FName;
	protected String FFileName;
	/**
	 * Boundary taken from a multipart Content-Type, without its quotes; it stays empty when none
	 * is found.
	 */
	protected String FBoundary;
	/**
	 * Byte length of the line break that ends the header block: 2 for CRLF, 1 for LF. parseStream
	 * subtracts it from the body size.
	 */
	protected int FHeaderDelimLen;
	protected TElStream FStream;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElHTTPMultipartReaderPart()
	{
		super();
		FContent = SBUtils.emptyArray();
		FHeaders = new TElStringList();
		FIsMultipart = false;
		FName = "";
		FFileName = "";
		FBoundary = "";
		FStream = null;
	}

	@Override
	public void Destroy()
	{
		// The library helpers take one-element arrays so they can replace the reference, and each
		// result is written back into its field.
		Object[] stub0 = new Object[]{FHeaders};
		SBUtils.freeAndNil(stub0);
		FHeaders = (TElStringList)(stub0[0]);
		byte[][] stub1 = new byte[1][];
		ArrayHelper.initByteArrays(stub1, 0);
		stub1[0] = FContent;
		SBUtils.releaseArray(stub1);
		FContent = stub1[0];
		FName = "";
		FFileName = "";
		FBoundary = "";
		super.Destroy();
	}

	/**
	 * Scans forward from the current stream position for the boundary bytes and returns the
	 * absolute offset where they start. It throws EElHTTPSContentError when too little of the
	 * stream is left. The buffer holds two windows of buflen bytes plus a boundary-length tail.
	 */
	public final long findNextBoundary(TElStream Stream, String Boundary_)
	{
		long Result = 0;
		byte[] buf = new byte[0];
		byte[] boundbuf = null;
		int buflen = 0;
		long size = 0;
		int i = 0;
		long p = 0;
		int readed = 0;
		int bufreal = 0;
		int bufpos = 0;
		boundbuf = SBUtils.bytesOfString(Boundary_);
		// buflen starts at 512 and doubles until it is at least the boundary length. For example,
		// a 40-byte boundary keeps 512 and gives a buffer of 2*512 + 40 = 1064 bytes.
		buflen = 512;
		while ((boundbuf != null ? boundbuf.length : 0) > buflen)
		{
			buflen <<= 1;
		}
		buf = (byte[])ArrayHelper.resizeArray(buf, new byte[(buflen << 1) + (boundbuf != null ? boundbuf.length : 0)], false, true);
		size = SBStreams.streamPosition(Stream);
		p = SBStreams.streamSize(Stream) - size;
		bufpos = 0;
		// The first read fills the whole buffer, or takes the rest of the stream if that is
		// smaller.
		bufreal = (int)(SBUtils.min(p, (buf != null ? buf.length : 0)));
		byte[][] stub2 = new byte[1][];
		ArrayHelper.initByteArrays(stub2, 0);
		stub2[0] = buf;
		SBStreams.streamRead(Stream, stub2, bufpos, bufreal);
		buf = stub2[0];
		do
		{
			Result = -1;
			i = (int)(SBStrUtils.sbPos(boundbuf, buf, 0));
			if (i < 0 || i > bufreal)
			{
				// Parsing fails when the remaining byte count p is no larger than two windows.
				if ((long)(buflen << 1) >= p)
				{
					throw new EElHTTPSContentError("Error parsing multipart content.");
				}
				// The tail of the buffer is moved to its front and the refill is placed after it,
				// so a boundary that straddles two reads is matched on the next pass.
				SBUtils.sbMove(buf, buflen << 1, buf, 0, (boundbuf != null ? boundbuf.length : 0));
				p -= (long)(bufreal - bufpos);
				bufpos = (boundbuf != null ? boundbuf.length : 0);
				readed = (int)(SBUtils.min(p, buflen << 1));
				byte[][] stub3 = new byte[1][];
				ArrayHelper.initByteArrays(stub3, 0);
				stub3[0] = buf;
				SBStreams.streamRead(Stream, stub3, (boundbuf != null ? boundbuf.length : 0), readed);
				buf = stub3[0];
				if (boundbuf != null)
				{
					bufreal = readed + (boundbuf != null ? boundbuf.length : 0);
				}
				else
				{
					bufreal = readed;
				}
			}
			else
			{
				// Turns the buffer index into a stream offset, since the stream sits bufreal bytes
				// past the buffer start. For example, at position 100 with 1064 bytes read (now at
				// 1164), a match at i=300 gives 300 + 1164 - 1064 = 400.
				Result = (long)(i) + (SBStreams.streamPosition(Stream) - (long)(bufreal));
			}
		}
		while (!(i >= 0));
		byte[][] stub4 = new byte[1][];
		ArrayHelper.initByteArrays(stub4, 0);
		stub4[0] = boundbuf;
		SBUtils.releaseArray(stub4);
		boundbuf = stub4[0];
		byte[][] stub5 = new byte[1][];
		ArrayHelper.initByteArrays(stub5, 0);
		stub5[0] = buf;
		SBUtils.releaseArray(stub5);
		buf = stub5[0];
		return Result;
	}

	/**
	 * In memory mode this returns FContent. Otherwise it seeks to FContentStartPos, reads
	 * FContentSize bytes into a new array, and restores the old stream position so that callers
	 * moving through the stream are not disturbed.
	 */
	public final byte[] getContent()
	{
		byte[] Result = new byte[0];
		long p = 0;
		if (!getIsStream())
		{
			Result = FContent;
		}
		else
		{
			p = FStream.getPosition();
			FStream.setPosition(FContentStartPos);
			Result = (byte[])ArrayHelper.resizeArray(Result, new byte[(int)(FContentSize)], false, true);
			byte[][] stub6 = new byte[1][];
			ArrayHelper.initByteArrays(stub6, 0);
			stub6[0] = Result;
			SBStreams.streamRead(FStream, stub6, 0, (int)(FContentSize));
			Result = stub6[0];
			FStream.setPosition(p);
		}
		return Result;
	}

	public long getContentSize()
	{
		return FContentSize;
	}

	public long getContentStartPos()
	{
		return FContentStartPos;
	}

	public final String getFileName()
	{
		return FFileName;
	}

	public final TElStringList getHeaders()
	{
		return FHeaders;
	}

	public final boolean getIsMultipart()
	{
		return FIsMultipart;
	}

	/**
	 * Stream mode depends only on FStream: parse clears it and parseStream sets it.
	 */
	public final boolean getIsStream()
	{
		return FStream != null;
	}

	public final String getName()
	{
		return FName;
	}

	/**
	 * Parses a part held in Data from Index for Count bytes: headers up to the blank line, then
	 * the body copied into FContent. With Index 0, Count 100, a 30-byte header and CRLF, the body
	 * starts at 30 + 4 = 34 and is 100 - 30 - 6 = 64 bytes long. The length leaves out the blank
	 * line's two delimiters and one trailing delimiter.
	 */
	public final void parse(byte[] Data, int Index, int Count)
	{
		int i = 0;
		byte[] delim = SBUtils.emptyArray();
		int b = 0;
		// Clearing the stream makes getContent return FContent.
		FStream = null;
		byte[][] stub7 = new byte[1][];
		ArrayHelper.initByteArrays(stub7, 0);
		stub7[0] = delim;
		int[] stub8 = new int[]{b};
		boolean stub9 = SBHTTPSCommon.httpHeaderGetDelimiter(Data, Index, Count, stub7, stub8);
		delim = stub7[0];
		b = stub8[0];
		// Fails when no header terminator lies in the range.
		if (!stub9)
		{
			throw new EElHTTPSContentError("Error parsing multipart content.");
		}
		byte[] h = SBStrUtils.sbCopy(Data, Index, b - Index);
		splitHeaders(h, delim);
		// Skips the blank line, which is two delimiters long.
		b += (delim != null ? delim.length : 0) << 1;
		i = Count - (h != null ? h.length : 0) - ((delim != null ? delim.length : 0) * 3);
		FContent = SBStrUtils.sbCopy(Data, b, i);
		processHeader();
		byte[][] stub10 = new byte[1][];
		ArrayHelper.initByteArrays(stub10, 0);
		stub10[0] = h;
		SBUtils.releaseArray(stub10);
		h = stub10[0];
		byte[][] stub11 = new byte[1][];
		ArrayHelper.initByteArrays(stub11, 0);
		stub11[0] = delim;
		SBUtils.releaseArray(stub11);
		delim = stub11[0];
	}

	/**
	 * Reads one part whose headers begin at the stream's current position. The order matters:
	 * readHeaderFromStream sets FContentStartPos and FHeaderDelimLen and seeks to the body, and
	 * findNextBoundary then scans from there.
	 */
	public final void parseStream(TElStream Stream, String Boundary_)
	{
		long fp = 0;
		FStream = Stream;
		readHeaderFromStream(Stream);
		processHeader();
		fp = findNextBoundary(Stream, Boundary_);
		// The body ends before the line break that precedes the boundary, so that break is not
		// counted in the size.
		FContentSize = fp - FContentStartPos - (long)(FHeaderDelimLen);
		// Leaves the stream at the body end plus the boundary string's length in characters.
		SBStreams.streamSetPosition(Stream, FContentStartPos + FContentSize + (Boundary_ == null ? 0 : Boundary_.length()));
	}

	/**
	 * Reads FHeaders for the multipart flag and boundary (from CONTENT-TYPE) and for the field
	 * name and file name (from CONTENT-DISPOSITION). These fields are only set when found; nothing
	 * here resets them first.
	 */
	public final void processHeader()
	{
		int i = 0;
		int j = 0;
		String v = null;
		TElStringTokenizer st = null;
		TElStringList sl = null;
		int k = 0;
		String pName = null;
		int len = 0;
		boolean quoted = false;
		char ch = (char) 0;
		for (i = 0; i<= FHeaders.getCount() - 1; i++)
		{
			if (ArrayHelper.compareStrings(FHeaders.name(i), "CONTENT-TYPE") == 0)
			{
				v = FHeaders.value(i);
				// Positions from stringIndexOf are treated as 1-based here: a result of at least 1
				// means found, and characters are read with charAt(k - 1).
				if (SBStrUtils.stringIndexOf(v, "multipart/") >= 1)
				{
					FIsMultipart = true;
					k = SBStrUtils.stringIndexOf(v, "boundary=");
					if (k < 1)
					{
						continue;
					}
					pName = "";
					// Moves k past the nine characters of boundary= to the first character of the
					// value, then past an opening quote if there is one.
					k += 9;
					if (v.charAt(k - 1) == '"')
					{
						k++;
					}
					// Collects characters while isBoundaryChar accepts them, so a closing quote or
					// a following parameter ends the boundary.
					while (v.length() >= k)
					{
						ch = v.charAt(k - 1);
						if (!SBHTTPSCommon.isBoundaryChar(ch))
						{
							break;
						}
						String[] stub12 = new String[1];
						ArrayHelper.initStrings(stub12, 0);
						stub12[0] = pName;
						ArrayHelper.concatStrings(stub12, pName, ArrayHelper.charToString(ch));
						pName = stub12[0];
						k++;
					}
					FBoundary = pName;
					continue;
				}
			}
			if (ArrayHelper.compareStrings(FHeaders.name(i), "CONTENT-DISPOSITION") == 0)
			{
				v = FHeaders.value(i);
				// Splits the value on semicolons and trims spaces. Quotes are honoured, so a
				// semicolon inside a quoted file name does not split the token.
				st = new TElStringTokenizer();
				try
				{
					st.setSourceString(v);
					st.setReturnEmptyTokens(false);
					st.setDelimiters(";");
					st.setTrimSpaces(true);
					st.setOpeningQuote('"');
					st.setClosingQuote('"');
					sl = st.getAll();
					for (j = 0; j<= sl.getCount() - 1; j++)
					{
						pName = sl.getString(j);
						if (SBStrUtils.stringStartsWith(pName, "name="))
						{
							// For name= the value starts at 1-based position 6, or at 7 after an
							// opening quote, and a final quote is then dropped. For example,
							// name="field1" gives field1.
							len = (pName == null ? 0 : pName.length());
							if (len < 6 || pName.charAt(5) != '"')
							{
								quoted = false;
							}
							else
							{
								quoted = true;
							}
							if (quoted)
							{
								k = 7;
							}
							else
							{
								k = 6;
							}
							pName = SBStrUtils.stringSubstring(pName, k);
							if (quoted)
							{
								if (pName.charAt((pName == null ? 0 : pName.length()) - 1) == '"')
								{
									pName = SBStrUtils.stringRemove(pName, pName.length(), 1);
								}
							}
							FName = pName;
						}
						if (SBStrUtils.stringStartsWith(pName, "filename="))
						{
							len = (pName == null ? 0 : pName.length());
							// The same rule applies to the ten-character prefix filename=, so
							// filename="a.txt" gives a.txt.
							if (len < 10 || pName.charAt(9) != '"')
							{
								quoted = false;
							}
							else
							{
								quoted = true;
							}
							if (quoted)
							{
								k = 11;
							}
							else
							{
								k = 10;
							}
							pName = SBStrUtils.stringSubstring(pName, k);
							if (quoted)
							{
								if (pName.charAt((pName == null ? 0 : pName.length()) - 1) == '"')
								{
									pName = SBStrUtils.stringRemove(pName, pName.length(), 1);
								}
							}
							FFileName = pName;
						}
					}
					// The token list is freed here; the tokenizer is freed in the finally block.
					Object[] stub13 = new Object[]{sl};
					SBUtils.freeAndNil(stub13);
					sl = (TElStringList)(stub13[0]);
				}
				finally
				{
					Object[] stub14 = new Object[]{st};
					SBUtils.freeAndNil(stub14);
					st = (TElStringTokenizer)(stub14[0]);
				}
			}
		}
	}

	/**
	 * Reads from the current position up to the first blank line, preferring CRLFCRLF over LFLF.
	 * It gathers the header block plus one trailing delimiter into headerbuf, splits it into
	 * FHeaders, and seeks to the first body byte. It throws EElHTTPSContentError when no blank
	 * line is found and too little of the stream remains.
	 */
	public final void readHeaderFromStream(TElStream Stream)
	{
		long size = 0;
		long p = 0;
		long l = 0;
		byte[] buf = new byte[0];
		byte[] headerbuf = new byte[0];
		int buflen = 0;
		int posEOL = 0;
		byte[] delim = SBUtils.emptyArray();
		int bufpos = 0;
		int bufreal = 0;
		size = SBStreams.streamPosition(Stream);
		p = SBStreams.streamSize(Stream) - size;
		buflen = 1024;
		// The buffer holds one 1024-byte window plus four bytes, the length of CRLFCRLF.
		buf = (byte[])ArrayHelper.resizeArray(buf, new byte[buflen + 4], false, true);
		bufpos = 0;
		bufreal = (int)(SBUtils.min(p, buflen + 4));
		byte[][] stub15 = new byte[1][];
		ArrayHelper.initByteArrays(stub15, 0);
		stub15[0] = buf;
		SBStreams.streamRead(Stream, stub15, bufpos, bufreal);
		buf = stub15[0];
		do
		{
			// CRLFCRLF is searched first, so the delimiter becomes LF only when no CRLF pair is in
			// range.
			posEOL = (int)(SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), buf, bufpos));
			if (posEOL < 0 || posEOL > bufreal)
			{
				posEOL = (int)(SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFLFByteArray), buf, bufpos));
				if (posEOL >= 0 && posEOL <= bufreal)
				{
					delim = TByteArrayConst.assign_2(SBConstants.LFByteArray);
				}
			}
			else
			{
				delim = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
			}
			if (posEOL < 0 || posEOL > bufreal)
			{
				if (p <= buflen)
				{
					throw new EElHTTPSContentError("Error parsing multipart content.");
				}
				// The whole window is appended to headerbuf before the next read.
				headerbuf = (byte[])ArrayHelper.resizeArray(headerbuf, new byte[(headerbuf != null ? headerbuf.length : 0) + buflen], false, true);
				SBUtils.sbMove(buf, bufpos, headerbuf, (headerbuf != null ? headerbuf.length : 0) - buflen, buflen);
				// carry the last 4 bytes over so a delimiter split between reads is still found
				buf[0] = (byte)(buf[buflen] & 0xFF & 0xFF);
				buf[1] = (byte)(buf[buflen + 1] & 0xFF & 0xFF);
				buf[2] = (byte)(buf[buflen + 2] & 0xFF & 0xFF);
				buf[3] = (byte)(buf[buflen + 3] & 0xFF & 0xFF);
				p -= bufreal;
				bufreal = (int)(SBUtils.min(p, buf.length - 4));
				byte[][] stub16 = new byte[1][];
				ArrayHelper.initByteArrays(stub16, 0);
				stub16[0] = buf;
				SBStreams.streamRead(Stream, stub16, 4, bufreal);
				buf = stub16[0];
			}
			else
			{
				// Appends the bytes up to the blank line plus one delimiter, so the last header
				// line keeps its terminator for splitHeaders.
				l = posEOL + (headerbuf != null ? headerbuf.length : 0);
				headerbuf = (byte[])ArrayHelper.resizeArray(headerbuf, new byte[(int)(l + (delim != null ? delim.length : 0))], false, true);
				l = (headerbuf != null ? headerbuf.length : 0) - posEOL;
				SBUtils.sbMove(buf, 0, headerbuf, (int)(l - (delim != null ? delim.length : 0)), posEOL + (delim != null ? delim.length : 0));
			}
		}
		while (!(posEOL >= 0 && posEOL <= bufreal));
		FHeaderDelimLen = (delim != null ? delim.length : 0);
		splitHeaders(headerbuf, delim);
		// The body starts after the header block and the second delimiter. For example, with the
		// stream at 200, 50 header bytes and CRLF, headerbuf is 52 bytes and the start is 200 + 52
		// + 2 = 254.
		p = size + (headerbuf != null ? headerbuf.length : 0);
		p += (delim != null ? delim.length : 0);
		FContentStartPos = p;
		// The buffered reads went past the body start, so the stream is moved back to it.
		SBStreams.streamSetPosition(Stream, FContentStartPos);
	}

	/**
	 * Replaces FHeaders with one entry per Delimiter-separated line. A line that splits at a colon
	 * becomes NAME=value, with the name trimmed and upper-cased and the value trimmed; for
	 * example, Content-Type: text/plain becomes CONTENT-TYPE=text/plain. Any other line is stored
	 * trimmed and upper-cased on its own.
	 */
	public final void splitHeaders(byte[] Data, byte[] Delimiter)
	{
		int p = 0;
		int e = 0;
		int sz = 0;
		int dl = 0;
		String header = null;
		String name = null;
		String val = null;
		boolean res = false;
		FHeaders.clear();
		sz = (Data != null ? Data.length : 0);
		dl = (Delimiter != null ? Delimiter.length : 0);
		p = 0;
		while (true)
		{
			e = (int)(SBStrUtils.sbPos(Delimiter, Data, p));
			if (e != -1)
			{
				header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(Data, p, e - p));
				p = e + dl;
			}
			else
			{
				header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(Data, p, sz - p));
			}
			String[] stub17 = new String[1];
			ArrayHelper.initStrings(stub17, 0);
			String[] stub18 = new String[1];
			ArrayHelper.initStrings(stub18, 0);
			res = SBStrUtils.stringSplitPV(header, stub17, stub18, (char) 58);
			name = stub17[0];
			val = stub18[0];
			if (!res)
			{
				name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(header));
				FHeaders.add(name);
			}
			else
			{
				name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(name));
				val = SBStrUtils.stringTrim(val);
				String[] stub19 = new String[1];
				ArrayHelper.initStrings(stub19, 0);
				stub19[0] = "";
				String[] stub20 = new String[3];
				ArrayHelper.initStrings(stub20, 0);
				stub20[0] = name;
				stub20[1] = "=";
				stub20[2] = val;
				ArrayHelper.concatStringArray(stub19, stub20);
				FHeaders.add(stub19[0]);
			}
			// The segment after the last delimiter has now been added, so the loop ends.
			if (e == -1)
			{
				break;
			}
		}
		String[] stub21 = new String[1];
		ArrayHelper.initStrings(stub21, 0);
		stub21[0] = header;
		SBUtils.releaseString(stub21);
		header = stub21[0];
		String[] stub22 = new String[1];
		ArrayHelper.initStrings(stub22, 0);
		stub22[0] = name;
		SBUtils.releaseString(stub22);
		name = stub22[0];
		String[] stub23 = new String[1];
		ArrayHelper.initStrings(stub23, 0);
		stub23[0] = val;
		SBUtils.releaseString(stub23);
		val = stub23[0];
	}

}
