/*
 * Holds one part of a multipart body: its headers, name and file name, and, for nested multipart
 * parts, the nested boundary. `parse` works on a byte array and copies the part's content into
 * `FContent`. `parseStream` reads only the headers, records where the content starts and how long
 * it is, and leaves the bytes in the stream. `getContent` then reads them back on demand and
 * restores the stream position. `processHeader` must run after the headers are split, since it
 * derives `FIsMultipart`, `FBoundary`, `FName` and `FFileName` from them. `findNextBoundary` is
 * the stream scan that both the part and the list use to locate boundaries.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

public class TElHTTPMultipartReaderPart extends DestructibleObject
{
	/**
	 * Filled only by byte-array parsing. In stream mode the content is described by
	 * `FContentStartPos` and `FContentSize` instead.
	 */
	protected byte[] FContent = SBUtils.emptyArray();
	protected TElStringList FHeaders = new TElStringList();
	protected boolean FIsMultipart = false;
	protected String FName = "";
	protected String FFileName = "";
	protected String FBoundary = "";
	/**
	 * Absolute stream offset of the first content byte, just past the blank line that ends the
	 * headers.
	 */
	protected long FContentStartPos;
	protected long FContentSize;

	protected TElStream FStream = null;

	/**
	 * Length of the line break that ended the headers: 2 for CRLF, 1 for LF. It is set only by
	 * `readHeaderFromStream`.
	 */
	protected int FHeaderDelimLen;

	/**
	 * Header names are matched exactly against the upper-case forms. A multipart Content-Type
	 * without "boundary=" still sets `FIsMultipart` but leaves `FBoundary` unchanged.
	 */
	public final void processHeader()
	{
		String typ = "";
		String prm = "";
		int ii;
		for (int i = 0; i <= FHeaders.getCount() - 1; i++)
		{
			typ = FHeaders.name(i);
			if (typ.equals("CONTENT-TYPE"))
			{
				typ = FHeaders.value(i);

				if (SBStrUtils.stringIndexOf(typ, "multipart/") < 1)
					continue;
				FIsMultipart = true;

				ii = SBStrUtils.stringIndexOf(typ, "boundary=");
				if (ii < 1)
					continue;

				// Same one-based scan as the list's `getBoundary`: skip "boundary=", an optional
				// quote, then collect boundary characters.
				ii += 9;
				if (typ.charAt(ii - 1) == '\"')
					ii++;

				prm = "";
				while (typ.length() >= ii
					&& SBHTTPSCommon.isBoundaryChar(typ.charAt(ii - 1)))
				{
					String[] ss = new String[1];
					ArrayHelper.initString(ss, 0);
					ss[0] = prm;
					ArrayHelper.concat(prm, String.valueOf(typ.charAt(ii++ - 1)), ss);
					prm = ss[0];
				}
				FBoundary = prm;
			}

			if (FHeaders.name(i).equals("CONTENT-DISPOSITION"))
			{
				typ = FHeaders.value(i);

				TElStringTokenizer tk = new TElStringTokenizer();
				try
				{
					tk.setSourceString(typ);
					tk.setReturnEmptyTokens(false);
					tk.setDelimiters(";");
					tk.setTrimSpaces(true);
					tk.setOpeningQuote('\"');
					tk.setClosingQuote('\"');

					// Splits on ';' with quotes respected and spaces trimmed, so each token is one
					// parameter such as name="f1".
					TElStringList sl = tk.getAll();
					for (int j = 0; j <= sl.getCount() - 1; j++)
					{
						prm = sl.getString(j);
						if (SBStrUtils.stringStartsWith(prm, "name="))
						{
							// Index 7 skips name=" when the value is quoted, 6 skips only name=.
							// The closing quote is stripped only when an opening one was seen, so
							// name="f1" becomes f1.
							if (prm.length() < 6 || prm.charAt(5) != '\"')
								ii = 6;
							else
								ii = 7;
							prm = SBStrUtils.stringSubstring(prm, ii);
							if (ii == 7 && prm.charAt((prm == null ? 0 : prm.length()) - 1) == '\"')
							{
								prm = SBStrUtils.stringRemove(prm, prm.length(),
									1);
							}
							FName = prm;
						}

						if (SBStrUtils.stringStartsWith(prm, "filename="))
						{
							// Same rule as for the name: filename="a.txt" gives `ii` 11 and
							// becomes a.txt, while an unquoted value uses 10.
							if (prm.length() < 10 || prm.charAt(9) != '\"')
								ii = 10;
							else
								ii = 11;
							prm = SBStrUtils.stringSubstring(prm, ii);
							if (ii == 11 && prm.charAt((prm == null ? 0 : prm.length()) - 1) == '\"')
							{
								prm = SBStrUtils.stringRemove(prm, prm.length(),
									1);
							}
							FFileName = prm;
						}
					}
					Object[] slRef = {sl};
					SBUtils.freeAndNil(slRef);
				}
				finally
				{
					Object[] tkRef = {tk};
					SBUtils.freeAndNil(tkRef);
				}
			}
		}
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FHeaders};
		SBUtils.freeAndNil(os);
		FHeaders = (TElStringList)os[0];
		byte[][] tmp = new byte[1][];
		ArrayHelper.initBytes(tmp, 0);
		tmp[0] = FContent;
		SBUtils.releaseArray(tmp);
		FContent = tmp[0];
		FName = "";
		FFileName = "";
		FBoundary = "";
		super.Destroy();
	}

	/**
	 * Returns the absolute offset of the next `ABoundary` at or after the current position. It
	 * throws when the rest of the stream holds no match. `BuffSize` doubles from 512 until it is
	 * at least the boundary length, and `Buf` holds twice that plus the boundary length; a 40-byte
	 * boundary gives 1064 bytes. The stream is left after the last read, so callers reposition it
	 * themselves.
	 */
	public final long findNextBoundary(TElStream AStream, String ABoundary)
	{
		long result = -1L;
		byte[] Buf = new byte[0];
		byte[] Bnd = SBUtils.bytesOfString(ABoundary);
		int BuffSize = 512;
		int BufRead;

		while ((Bnd == null ? 0 : Bnd.length) > BuffSize)
			BuffSize = BuffSize << 1;

		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[BuffSize * 2 + (Bnd == null ? 0 : Bnd.length)], false, true);

		long pos = SBStreams.streamPosition(AStream);
		long APosL = SBStreams.streamSize(AStream) - pos;
		int PosB = 0;

		BufRead = (int)SBUtils.min(APosL, Buf == null ? 0 : Buf.length);
		byte[][] BufRef = new byte[1][];
		ArrayHelper.initBytes(BufRef, 0);
		BufRef[0] = Buf;
		SBStreams.streamRead(AStream, BufRef, 0, BufRead);
		Buf = BufRef[0];

		int pz;
		do
		{
			// A hit maps to a stream offset as `pz` plus (stream position minus bytes in the
			// buffer). Matches beyond `BufRead` come from stale bytes and count as misses.
			pz = SBStrUtils.sbPos(Bnd, Buf, 0);
			if (pz < 0 || pz > BufRead)
			{
				// If the remaining length fits within one buffer fill, everything has already been
				// scanned, so no boundary exists.
				if (BuffSize * 2 >= APosL)
				{
					throw new EElHTTPSContentError("Error parsing multipart content.");
				}

				// keep the tail so a boundary split between two reads is still found
				SBBufferUtils.sbMove(Buf, BuffSize * 2, Buf, 0, Bnd == null ? 0 : Bnd.length);

				// On later rounds `PosB` excludes the carried-over tail, so only freshly read
				// bytes reduce the remaining count.
				APosL -= BufRead - PosB;

				BufRead = (int)SBUtils.min(APosL, BuffSize * 2);
				byte[][] ReadRef = new byte[1][];
				ArrayHelper.initBytes(ReadRef, 0);
				ReadRef[0] = Buf;
				SBStreams.streamRead(AStream, ReadRef, Bnd == null ? 0 : Bnd.length,
					BufRead);
				Buf = ReadRef[0];

				PosB = Bnd == null ? 0 : Bnd.length;
				BufRead += PosB;
			}
			else
				result = pz + (SBStreams.streamPosition(AStream) - BufRead);
		} while (pz < 0);

		byte[][] BndRelease = new byte[1][];
		ArrayHelper.initBytes(BndRelease, 0);
		BndRelease[0] = Bnd;
		SBUtils.releaseArray(BndRelease);
		byte[][] BufRelease = new byte[1][];
		ArrayHelper.initBytes(BufRelease, 0);
		BufRelease[0] = Buf;
		SBUtils.releaseArray(BufRelease);
		return result;
	}

	/**
	 * In byte-array mode this returns the `FContent` array itself. In stream mode it reads
	 * `FContentSize` bytes from `FContentStartPos`, with sizes narrowed to int, and then puts the
	 * stream position back.
	 */
	public final byte[] getContent()
	{
		byte[] result;
		if (!getIsStream())
			result = FContent;
		else
		{
			long pz = FStream.getPosition();
			FStream.setPosition(FContentStartPos);
			byte[] tmpResult = new byte[0];
			tmpResult = (byte[])ArrayHelper.resizeArray(tmpResult, new byte[(int)FContentSize], false, true);
			byte[][] tmpRef = new byte[1][];
			ArrayHelper.initBytes(tmpRef, 0);
			tmpRef[0] = tmpResult;
			SBStreams.streamRead(FStream, tmpRef, 0, (int)FContentSize);
			result = tmpRef[0];
			FStream.setPosition(pz);
		}
		return result;
	}

	public long getContentSize()
	{
		return FContentSize;
	}

	public long getContentStartPos()
	{
		return FContentStartPos;
	}

	public String getFileName()
	{
		return FFileName;
	}

	public TElStringList getHeaders()
	{
		return FHeaders;
	}

	public boolean getIsMultipart()
	{
		return FIsMultipart;
	}

	public final boolean getIsStream()
	{
		return FStream != null;
	}

	public String getName()
	{
		return FName;
	}

	/**
	 * The content runs from two delimiters after the header end to one delimiter before the next
	 * boundary. With a 2-byte delimiter, a 40-byte header and `ASize` 100, the content starts 44
	 * bytes in and is 100 - 40 - 6 = 54 bytes long.
	 */
	public final void parse(byte[] AData, int ADataOffset, int ASize)
	{
		byte[] hdr = SBUtils.emptyArray();
		byte[] dlm = SBUtils.emptyArray();
		FStream = null;
		byte[][] hdrRef = new byte[1][];
		ArrayHelper.initBytes(hdrRef, 0);
		hdrRef[0] = hdr;
		byte[][] dlmRef = new byte[1][];
		ArrayHelper.initBytes(dlmRef, 0);
		dlmRef[0] = dlm;
		int[] hdrEnd = {0};
		if (!SBHTTPSCommon.httpHeaderGetDelimiter(AData, ADataOffset, ASize, hdrRef, dlmRef, hdrEnd))
			throw new EElHTTPSContentError("Error parsing multipart content.");
		hdr = hdrRef[0];
		dlm = dlmRef[0];

		byte[] tmp = SBStrUtils.sbCopy(AData, ADataOffset, hdrEnd[0] - ADataOffset);
		SBHTTPSCommon.splitHeaders(FHeaders, tmp, hdr);
		ADataOffset = hdrEnd[0] + ((dlm == null ? 0 : dlm.length) << 1);
		FContent = SBStrUtils.sbCopy(AData, ADataOffset, ASize - (tmp == null ? 0 : tmp.length) - (dlm == null ? 0 : dlm.length * 3));
		processHeader();
		byte[][] tmpRelease = new byte[1][];
		ArrayHelper.initBytes(tmpRelease, 0);
		tmpRelease[0] = tmp;
		SBUtils.releaseArray(tmpRelease);
		byte[][] hdrRelease = new byte[1][];
		ArrayHelper.initBytes(hdrRelease, 0);
		hdrRelease[0] = hdr;
		SBUtils.releaseArray(hdrRelease);
		byte[][] dlmRelease = new byte[1][];
		ArrayHelper.initBytes(dlmRelease, 0);
		dlmRelease[0] = dlm;
		SBUtils.releaseArray(dlmRelease);
	}

	/**
	 * The content size drops the line break before the boundary: start 200 with a boundary found
	 * at 352 after CRLF gives size 150.
	 */
	public final void parseStream(TElStream AStream, String ABoundary)
	{
		FStream = AStream;

		readHeaderFromStream(AStream);
		processHeader();

		FContentSize = findNextBoundary(AStream, ABoundary) - FContentStartPos - FHeaderDelimLen;
		SBStreams.streamSetPosition(AStream, FContentStartPos + FContentSize + (ABoundary == null ? 0 : ABoundary.length()));
	}

	/**
	 * Reads 1028-byte windows and looks for CRLFCRLF first, then LFLF, recording which single line
	 * break was used. The header text plus one line break collects in `tmpBuf`, so the last header
	 * line stays terminated for `splitHeaders`. It throws if no blank line appears while 1024
	 * bytes or fewer remain.
	 */
	public final void readHeaderFromStream(TElStream AStream)
	{
		byte[] Buf = new byte[0];
		byte[] tmpBuf = new byte[0];
		byte[] Dlm = SBUtils.emptyArray();
		long pz = SBStreams.streamPosition(AStream);
		long APosL = SBStreams.streamSize(AStream) - pz;
		byte n1;
		byte n2;
		byte n3;
		byte n4;
		int PosB;
		int dlen;

		Buf = (byte[])ArrayHelper.resizeArray(Buf, new byte[(2 * 0x200) + 4], false, true);

		PosB = (int)SBUtils.min(APosL, Buf == null ? 0 : Buf.length);
		byte[][] BufRef = new byte[1][];
		ArrayHelper.initBytes(BufRef, 0);
		BufRef[0] = Buf;
		SBStreams.streamRead(AStream, BufRef, 0,
			PosB);
		Buf = BufRef[0];

		do
		{
			dlen = (int)SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), Buf, 0);
			if (dlen < 0 || dlen > PosB)
			{
				dlen = (int)SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFLFByteArray), Buf, 0);
				if (dlen >= 0 && dlen <= PosB)
				{
					Dlm = TByteArrayConst.assign_2(SBConstants.LFByteArray);
				}
			}
			else
				Dlm = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);

			if (dlen < 0 || dlen > PosB)
			{
				// With no delimiter yet, the first 1024 bytes are appended to the header buffer
				// and the window is refilled.
				if (APosL > 0x400)
				{
					tmpBuf = (byte[])ArrayHelper.resizeArray(tmpBuf, new byte[(tmpBuf == null ? 0 : tmpBuf.length) + 0x400], false, true);

					SBBufferUtils.sbMove(Buf, 0, tmpBuf, (tmpBuf == null ? 0 : tmpBuf.length) - 0x400,
						0x400);

					// carry the last four bytes over so a delimiter split between reads is still found
					n1 = (byte)(Buf[0x400] & 0xff);
					n2 = (byte)(Buf[0x401] & 0xff);
					n3 = (byte)(Buf[0x402] & 0xff);
					n4 = (byte)(Buf[0x403] & 0xff);
					Buf[0] = n1;
					Buf[1] = n2;
					Buf[2] = n3;
					Buf[3] = n4;

					APosL -= PosB;

					// The refill lands after the four carried bytes, so at most `Buf.length` - 4
					// new bytes are read.
					PosB = (int)SBUtils.min(APosL, -4 + (Buf == null ? 0 : Buf.length));
					byte[][] ReadRef = new byte[1][];
					ArrayHelper.initBytes(ReadRef, 0);
					ReadRef[0] = Buf;
					SBStreams.streamRead(AStream, ReadRef, 4, PosB);
					Buf = ReadRef[0];
				}
				else
				{
					throw new EElHTTPSContentError("Error parsing multipart content.");
				}
			}
			else
			{
				// A delimiter at `dlen` 30 after CRLF appends 32 bytes. Content then starts at
				// `pz` + 32 + 2, just past the four-byte blank line.
				tmpBuf = (byte[])ArrayHelper.resizeArray(tmpBuf,
					new byte[(tmpBuf == null ? 0 : tmpBuf.length) + dlen + (Dlm == null ? 0 : Dlm.length)], false, true);

				SBBufferUtils.sbMove(Buf, 0, tmpBuf,
					(tmpBuf == null ? 0 : tmpBuf.length) - dlen - (Dlm == null ? 0 : Dlm.length),
					dlen + (Dlm == null ? 0 : Dlm.length));
			}
		} while (dlen < 0 || dlen > PosB);

		FHeaderDelimLen = Dlm == null ? 0 : Dlm.length;
		SBHTTPSCommon.splitHeaders(FHeaders, tmpBuf, Dlm);

		FContentStartPos = pz + (tmpBuf == null ? 0 : tmpBuf.length)
			+ (Dlm == null ? 0 : Dlm.length);
		SBStreams.streamSetPosition(AStream, FContentStartPos);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
