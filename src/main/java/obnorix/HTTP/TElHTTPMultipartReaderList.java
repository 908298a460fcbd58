/*
 * Parses a multipart body into a list of parts, either from a byte array (`parse` into `intParse`)
 * or from a stream (`parseStream` into `internalParseStream`). Each section between boundaries is
 * first parsed as a plain part. If that part's headers mark it multipart, its fields are copied
 * into a new nested list with `assign`, and the list is parsed again with the part's own boundary.
 * The list owns every parsed part and frees them in `Destroy`. In stream mode `FStream` is kept,
 * so part content is read from the stream only when asked for.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElHTTPMultipartReaderList extends TElHTTPMultipartReaderPart
{
	protected ArrayList FList = new ArrayList();

	/**
	 * Throws unless both "multipart/" and "boundary=" occur. Positions are treated as one-based,
	 * with results below 1 meaning not found, so `i + 9` is the position just after '=' and
	 * `charAt(i - 1)` reads it. One opening quote is skipped, then characters are collected while
	 * `isBoundaryChar` accepts them, so for boundary="x1" the result is x1.
	 */
	public final String getBoundary(String ContentType)
	{
		String result = "";
		if (SBStrUtils.stringIndexOf(ContentType, "multipart/") < 1)
			throw new EElHTTPSContentError("Error parsing multipart content.");

		int i = SBStrUtils.stringIndexOf(ContentType, "boundary=");
		if (i < 1)
			throw new EElHTTPSContentError("Error parsing multipart content.");

		i += 9;

		if (ContentType.charAt(i - 1) == '\"')
			i++;

		while (ContentType.length() >= i
			&& SBHTTPSCommon.isBoundaryChar(ContentType.charAt(i - 1)))
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = result;
			ArrayHelper.concat(result, String.valueOf(ContentType.charAt(i++ - 1)), ss);
			result = ss[0];
		}
		return result;
	}

	/**
	 * Linear search over this list's direct items only; the first match wins. Parts with an empty
	 * or null file name never match, so an empty `AValue` returns null.
	 */
	public final TElHTTPMultipartReaderPart getValueByFileName(String AValue)
	{
		TElHTTPMultipartReaderPart result = null;
		String tmp = null;
		TElHTTPMultipartReaderPart tmpPart = null;
		for (int i = 0; i <= FList.getCount() - 1; i++)
		{
			tmpPart = (TElHTTPMultipartReaderPart)FList.getItem(i);
			tmp = tmpPart.getFileName();
			if (tmp != null && tmp.length() > 0 && tmpPart.getFileName().equals(AValue))
			{
				result = tmpPart;
				break;
			}
		}
		return result;
	}

	/**
	 * Same search as `getValueByFileName`, but on the part's name from its Content-Disposition
	 * header.
	 */
	public final TElHTTPMultipartReaderPart getValueByName(String AValue)
	{
		TElHTTPMultipartReaderPart result = null;
		String tmp = null;
		TElHTTPMultipartReaderPart tmpPart = null;
		for (int i = 0; i <= FList.getCount() - 1; i++)
		{
			tmpPart = (TElHTTPMultipartReaderPart)(FList.getItem(i));

			tmp = tmpPart.getName();
			if (tmp != null && tmp.length() > 0 && tmpPart.getName().equals(AValue))
			{
				result = tmpPart;
				break;
			}
		}
		return result;
	}

	/**
	 * Parses consecutive parts starting at the current stream position. `nnmax` is the end of this
	 * list's content: the whole stream when the content size is unknown (zero or less), otherwise
	 * content start plus size.
	 */
	public final void internalParseStream(TElStream AStream, String ABoundary)
	{
		long nnmax = getContentSize() <= 0 ?
			SBStreams.streamSize(AStream) : getContentSize() + getContentStartPos();

		long nn = AStream.getPosition();

		do
		{
			SBStreams.streamSetPosition(AStream, nn);

			TElHTTPMultipartReaderPart mp = new TElHTTPMultipartReaderPart();

			try
			{
				mp.parseStream(AStream, ABoundary);
			}
			catch (Throwable e)
			{
				// The half-built part is freed before rethrowing so it is not left behind.
				Object[] os = {mp};
				SBUtils.freeAndNil(os);
				throw e;
			}
			if (!mp.getIsMultipart())
				FList.add_2(mp);
			else
			{
				TElHTTPMultipartReaderList mp2 = new TElHTTPMultipartReaderList();
				try
				{
					mp2.assign(mp);

					// Once its fields are copied into `mp2`, the flat part is released, and the
					// reference is read back so `mp` no longer points at it.
					Object[] os = {mp};
					SBUtils.freeAndNil(os);
					mp = (TElHTTPMultipartReaderPart)os[0];

					AStream.setPosition(mp2.getContentStartPos());
					mp2.internalParseStream(AStream, mp2.FBoundary);
				}
				catch (Throwable e)
				{
					Object[] os = {mp2};
					SBUtils.freeAndNil(os);
					throw e;
				}
				FList.add_2(mp2);
			}

			// Re-reads the part just added, because `mp` may have been released in the nested
			// branch.
			mp = (TElHTTPMultipartReaderPart)ListEndAccessor.getItemFromEnd(FList, 1);

			nn = ABoundary == null ? 0 : ABoundary.length();
			// Next start is content start + size + boundary length + two line delimiters. For
			// example, start 100, size 50, boundary "--b" and CRLF give 100 + 50 + 3 + 4 = 157.
			// The loop then continues only while 157 + 3 <= `nnmax`.
			nn = mp.getContentSize() + mp.getContentStartPos() + nn + (mp.FHeaderDelimLen << 1);

		} while (nn + (ABoundary == null ? 0 : ABoundary.length()) <= nnmax);
	}

	/**
	 * Frees each owned part first, then the list itself, then the inherited header and content
	 * state.
	 */
	@Override
	public void Destroy()
	{
		for (int i = 0; i <= FList.getCount() - 1; i++)
		{
			Object[] os = {(TElHTTPMultipartReaderPart)FList.getItem(i)};
			SBUtils.freeAndNil(os);
		}
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (ArrayList)os[0];
		super.Destroy();
	}

	/**
	 * Copies a parsed flat part into this list. Content bytes are copied with `sbCopy` and the
	 * headers are assigned into this object's own list. The stream reference is shared, not
	 * duplicated.
	 */
	public final void assign(TElHTTPMultipartReaderPart AValue)
	{
		FContent = SBStrUtils.sbCopy(AValue.FContent);
		FHeaders.assign(AValue.FHeaders);
		FIsMultipart = AValue.FIsMultipart;
		FBoundary = AValue.FBoundary;
		FName = AValue.FName;
		FFileName = AValue.FFileName;
		FContentStartPos = AValue.FContentStartPos;
		FContentSize = AValue.FContentSize;
		FHeaderDelimLen = AValue.FHeaderDelimLen;
		FStream = AValue.FStream;
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	/**
	 * Out-of-range indexes return null instead of throwing.
	 */
	public final TElHTTPMultipartReaderPart getValueByIndex(int index)
	{
		return index < 0 || FList.getCount() <= index ? null : (TElHTTPMultipartReaderPart)(FList.getItem(index));
	}

	public final TElHTTPMultipartReaderPart getValuesByFileName(String AValue)
	{
		return getValueByFileName(AValue);
	}

	public final TElHTTPMultipartReaderPart getValuesByIndex(int index)
	{
		return getValueByIndex(index);
	}

	public final TElHTTPMultipartReaderPart getValuesByName(String AValue)
	{
		return getValueByName(AValue);
	}

	/**
	 * Byte-array counterpart of `internalParseStream`. The header delimiter found in the data
	 * (`hdr`) is used to step over the line break that follows each boundary. The boundary is
	 * given a "--" prefix here, so callers pass it bare.
	 */
	public final void intParse(byte[] AData, int ADataOffset, int ASize,
		String ABoundary)
	{
		byte[] hdr = SBUtils.emptyArray();
		byte[] dlm = SBUtils.emptyArray();
		byte[][] hdrRef = new byte[1][];
		ArrayHelper.initBytes(hdrRef, 0);
		hdrRef[0] = hdr;
		byte[][] dlmRef = new byte[1][];
		ArrayHelper.initBytes(dlmRef, 0);
		dlmRef[0] = dlm;
		if (!SBHTTPSCommon.httpHeaderGetDelimiter(AData, ADataOffset, ASize, hdrRef, dlmRef, new int[]{0}))
			throw new EElHTTPSContentError("Error parsing multipart content.");
		hdr = hdrRef[0];

		if (ABoundary != null && ABoundary.length() > 0)
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = ABoundary;
			ArrayHelper.concat("--", ABoundary, ss);
			ABoundary = ss[0];
		}

		int nn = ADataOffset;
		int pz;
		do
		{
			pz = SBStrUtils.sbPos(ABoundary, AData, nn);
			// An empty span, such as a boundary sitting right at `nn`, produces no part.
			if (pz >= 0 && pz - nn > 0)
			{
				TElHTTPMultipartReaderPart mp = new TElHTTPMultipartReaderPart();

				mp.parse(AData, nn, pz - nn);
				if (!mp.getIsMultipart())
					FList.add_2(mp);
				else
				{
					TElHTTPMultipartReaderList mp2 = new TElHTTPMultipartReaderList();
					mp2.assign(mp);

					Object[] os = {mp};
					SBUtils.freeAndNil(os);
					mp = (TElHTTPMultipartReaderPart)os[0];

					// A nested part's own content bytes are parsed again with its nested boundary.
					mp2.intParse(mp2.FContent, 0, mp2.FContent == null ? 0 : mp2.FContent.length, mp2.FBoundary);
					FList.add_2(mp2);
				}
			}
			// Skips past the boundary and its trailing line break. The loop ends when no further
			// boundary is found or `nn` reaches `ASize`.
			nn = pz + (ABoundary == null ? 0 : ABoundary.length()) + (hdr == null ? 0 : hdr.length);
		} while (pz >= 0 && ASize > nn);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initBytes(releaseRef, 0);
		releaseRef[0] = hdr;
		SBUtils.releaseArray(releaseRef);
	}

	/**
	 * Clears `FStream` so the parts hand out their copied bytes. Parsing starts at the first
	 * "--boundary" when one is found, otherwise at `ADataOffset`.
	 */
	public final void parse(String AContentType, byte[] AData, int ADataOffset, int ASize)
	{
		FStream = null;
		String b = getBoundary(AContentType);
		String[] dlm = new String[1];
		ArrayHelper.initString(dlm, 0);
		dlm[0] = "";
		ArrayHelper.concat("--", b, dlm);

		int nn = SBStrUtils.sbPos(dlm[0], AData, ADataOffset);

		intParse(AData, nn >= 1 ? nn : ADataOffset, ASize, b);
		String[] bRef = new String[1];
		ArrayHelper.initString(bRef, 0);
		bRef[0] = b;
		SBUtils.releaseString(bRef);
	}

	/**
	 * Keeps the stream for later content reads, then moves to the first "--boundary" before
	 * parsing. Unlike `intParse`, `internalParseStream` receives the boundary with "--" already
	 * prefixed.
	 */
	public final void parseStream(String AContentType, TElStream AStream)
	{
		FStream = AStream;

		String[] bndRef = new String[1];
		ArrayHelper.initString(bndRef, 0);
		bndRef[0] = "";
		ArrayHelper.concat("--", getBoundary(AContentType), bndRef);
		String bnd = bndRef[0];

		SBStreams.streamSetPosition(AStream, findNextBoundary(AStream, bnd));

		internalParseStream(AStream, bnd);

		String[] releaseRef = new String[1];
		ArrayHelper.initString(releaseRef, 0);
		releaseRef[0] = bnd;
		SBUtils.releaseString(releaseRef);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
