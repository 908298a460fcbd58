package obnorix.PDF;

import app.crypto.support.AnsiString;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElPDFFile extends DestructibleObject
{
	protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
	protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
	protected TSBPDFCallbackFunc FOnDecryptStream = new TSBPDFCallbackFunc();

	protected TElStream fStream;
	protected TElPDFDictionary fTrailer;
	protected TPDFAssembleType fAssembleType;
	protected boolean FPromptReassemble;
	protected TElPDFObject FXRefStreamObj;
	protected String FNewLine;
	protected boolean FSkipObjLoadingFromObjStream;
	protected boolean FSplitHybridReferenceSection;

	protected int fVersion;

	/**
	 * Scans backward from position c, at most 1024 bytes at a time and never before loffset, for a
	 * line that trims to "%%EOF" or "%%". It returns the offset just past that line. If no such
	 * line is found, it returns the stream size.
	 */
	public final long searchForEOFOffset(TElStream tmp, long c, long loffset)
	{
		long result = 0;

		final int buffersize = 1024;
		byte[] s = new byte[0];
		byte[] buffer = new byte[0]; // 1024 bytes as defined in buffersize
		long bs = SBStreams.streamSize(tmp);

		if (bs > buffersize)
			bs = buffersize;
		if ((c - bs) < loffset)
			bs = c - loffset;

		tmp.setPosition(c - bs);
		// Re-reads the position so c is the real start of the buffer; buffer indexes are relative
		// to it.
		c = tmp.getPosition();
		result = SBStreams.streamSize(tmp);
		long lastLine = 0, lastLineSize = 0;
		buffer = (byte[])ArrayHelper.setLength(buffer, new byte[(int)bs],false,true);
		try
		{
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufferHolder, 0);
			bufferHolder[0] = buffer;
			SBStreams.streamRead(tmp, bufferHolder);
			buffer = bufferHolder[0];

			long i = bs - 1;
			while (i > 0)
			{
				bufferHolder = new byte[1][];
				ArrayHelper.initByteArrayElement(bufferHolder, 0);
				bufferHolder[0] = buffer;
				long[] searchPos = {i};
				long crpos = SBPDFCore.findCrBack(bufferHolder, searchPos);
				buffer = bufferHolder[0];
				long prevLine = searchPos[0];
				if (i - crpos <= 2)
				{
					// the line break sits right at the current position: look one line further back
					bufferHolder = new byte[1][];
					ArrayHelper.initByteArrayElement(bufferHolder, 0);
					bufferHolder[0] = buffer;
					searchPos = new long[]{prevLine};
					crpos = SBPDFCore.findCrBack(bufferHolder, searchPos);
					buffer = bufferHolder[0];
					prevLine = searchPos[0];
				}
				// Lines starting at least 64 bytes into the buffer are checked in place. Closer to
				// the start, the window is moved back and reread, unless loffset has been reached.
				if (crpos >= 64 || loffset >= c)
				{
					long[] linePos = {crpos};
					SBPDFCore.skipUntil(buffer, linePos, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}));
					lastLine = linePos[0];
					linePos = new long[]{lastLine};
					SBPDFCore.skipWhile(buffer, linePos, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}));
					lastLineSize = linePos[0] - lastLine;
					s = new byte[0];
					s = SBStrUtils.sbCopy(buffer, (int)lastLine, (int)lastLineSize);
					byte[][] lineHolder = new byte[1][];
					ArrayHelper.initByteArrayElement(lineHolder, 0);
					lineHolder[0] = s;
					SBPDFUtils.trimArray(lineHolder);
					s = lineHolder[0];
					if (SBBufferUtils.compareMem(s, SBUtils.bytesOfString("%%EOF")) || SBBufferUtils.compareMem(s, SBUtils.bytesOfString("%%")))
					{
						// Absolute offset: buffer start plus the end of the matching line within
						// the buffer.
						result = c + lastLine + lastLineSize;
						break;
					}
					i = prevLine;
				}
				else
				{
					// If the buffer already starts within the first 64 bytes, the search stops and
					// the result stays at the stream size.
					if (c > 64)
					{
						if (i > 128)
						{
							if (crpos < 0)
								i = 0;
							else
								i = crpos + 2; // going to some prev string to proceed loop
						}
						long shift = (buffersize - 1) - i; // offset from start
						// The shift is clamped so that c never goes below zero or below loffset.
						if (shift >= c)
							shift = c;

						if ((c - shift) < loffset)
							shift = c - loffset;
						c -= shift;
						tmp.setPosition(c);
						bufferHolder = new byte[1][];
						ArrayHelper.initByteArrayElement(bufferHolder, 0);
						bufferHolder[0] = buffer;
						SBStreams.streamRead(tmp, bufferHolder);
						buffer = bufferHolder[0];
						i = buffersize - 1;
					}
					else
						break;
				}
			}

		}
		finally
		{
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufferHolder, 0);
			bufferHolder[0] = buffer;
			SBUtils.releaseArray(bufferHolder);
			byte[][] lineHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(lineHolder, 0);
			lineHolder[0] = s;
			SBUtils.releaseArray(lineHolder);

		}
		return result;

	}

	//////////////////////////////////////////////////////////////////////////
	public void setAssembleType(TPDFAssembleType value)
	{
		fAssembleType = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public void setNewLine(String value)
	{
		FNewLine = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public void setOnCreateTemporaryStream(TSBPDFCreateTemporaryStreamEvent value)
	{
		// The field object is kept and the reference to value is not stored; value.fpcDeepCopy is
		// called with the field as its argument. The same applies to the two setters below.
		value.fpcDeepCopy(fOnCreateTemporaryStream);
	}
	//////////////////////////////////////////////////////////////////////////
	public void setOnDecryptStream(TSBPDFCallbackFunc value)
	{
		value.fpcDeepCopy(FOnDecryptStream);
	}
	//////////////////////////////////////////////////////////////////////////
	public void setOnProgress(TSBPDFProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}
	//////////////////////////////////////////////////////////////////////////
	public void setPromptReassemble(boolean value)
	{
		FPromptReassemble = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public void setSkipObjLoadingFromObjStream(boolean value)
	{
		FSkipObjLoadingFromObjStream = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public void setSplitHybridReferenceSection(boolean value)
	{
		FSplitHybridReferenceSection = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public void setStream(TElStream value)
	{
		fStream = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public void setTrailer(TElPDFDictionary value)
	{
		fTrailer = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public final void setVersion(int value)
	{
		// Only a real change of version sets FPromptReassemble; setting the same value leaves it
		// unchanged.
		if (fVersion != value)
		{
			fVersion = value;
			FPromptReassemble = true;
		}
	}

	/**
	 * Builds and writes one cross-reference stream object for the entries in ar and returns that
	 * object's number. Each entry is 6 bytes, matching the W array [1 4 1]. Type 1 holds a 4-byte
	 * big-endian file offset and a zero generation byte. Type 2 holds a 4-byte object stream
	 * number and a 1-byte index.
	 */
	public final int writeXrefStream(TElStream f, ArrayList ar, boolean lastSection)
	{
		int result = 0;

		byte[] streamData = new byte[0];
		TElPDFStream fXRefStream = new TElPDFStream(this); // Stream;
		fXRefStream.fDict = new TElPDFDictionary(this); // Dict;
		fXRefStream.fDict.FParent = fXRefStream;
		TElPDFArray index = new TElPDFArray(this);
		index.setBetween(SBUtils.bytesOfString(AnsiString.fromString(" ")));
		String oldNewLine = FNewLine;
		// FNewLine is emptied while the Index array is filled and is restored from oldNewLine
		// afterwards; the W array below follows the same pattern.
		FNewLine = "";
		int startx = (int)f.getPosition();
		byte[] s = new byte[0];
		s = (byte[])ArrayHelper.setLength(s, new byte[6],false,true);
		streamData = new byte[0];
		// Sorts the caller's list in place.
		Collections.sort(ar, new TXrefSortByObj());
		try
		{
			result = 0;

			// Each entry gets its own Index pair (ObjN, 1), so object numbers need not be
			// contiguous. The pairs follow the order set by the sort above.
			for (int k = 0; k <= ar.getCount() - 1; k++)
			{
				if (((TElPDFXrefEntry)ar.getItem(k)).ObjN > result)
					result = ((TElPDFXrefEntry)ar.getItem(k)).ObjN;
				SBPDFCore.addIntObjectToArray(index, ((TElPDFXrefEntry)ar.getItem(k)).ObjN);
				SBPDFCore.addIntObjectToArray(index, 1); // num
				// offset in the stream
				switch (((TElPDFXrefEntry)ar.getItem(k)).FEntryType.fpcOrdinal())
				{
					case 0:
					{
						// entry type
						int o = (int)((TElPDFXrefEntry)ar.getItem(k)).Ofs;
						s[0] = 1;
						// Big-endian split of the offset; for example, 70000 (0x00011170) becomes
						// 00 01 11 70.
						s[1] = (byte)((o >>> 24) & 0xff);
						s[2] = (byte)((o >>> 16) & 0xff);
						s[3] = (byte)((o >>> 8) & 0xff);
						s[4] = (byte)(o & 0xff);
						s[5] = 0;
						break;
					}
					case 1:
					{
						// entry type
						int o = ((TElPDFXrefEntry)ar.getItem(k)).FStreamObj;
						s[0] = 2;
						s[1] = (byte)((o >>> 24) & 0xff);
						s[2] = (byte)((o >>> 16) & 0xff);
						s[3] = (byte)((o >>> 8) & 0xff);
						s[4] = (byte)(o & 0xff);
						// Only the low byte of FStreamIndex fits the 1-byte last field.
						s[5] = (byte)(((TElPDFXrefEntry)ar.getItem(k)).FStreamIndex & 0xff);
						break;
					}
				}
				streamData = SBBufferUtils.sbConcatArrays(streamData, s);
			}
			FNewLine = oldNewLine;
			fXRefStream.setCR2(SBUtils.bytesOfString(oldNewLine)); // to have the same presentation as everywhere
			// copy the trailer entries, except those describing the stream itself
			for (int j = 0; j <= fTrailer.getCount() - 1; j++)
			{
				if ((SBStrUtils.compareStr(fTrailer.getNames(j),"Size") == 0) && fTrailer.getItem(j) instanceof TElPDFReal)
				{
					// Size is not copied; it only raises the highest number in use.
					if (result < (((TElPDFReal)fTrailer.getItem(j)).getIntValue() - 1))
						result = (int)(((TElPDFReal)fTrailer.getItem(j)).getIntValue() - 1);
				}
				else if (SBStrUtils.compareStr(fTrailer.getNames(j),"Index") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"W") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"Length") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"DecodeParms") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"Filter") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"Type") != 0)
					fXRefStream.getDict().add(fTrailer.getNames(j), fTrailer.getItem(j));
			}
			// entry for the xref stream itself, at its own offset
			result++;
			// The stream's own entry uses the next number after the highest of the entry numbers
			// and trailer Size - 1. It points at startx, where its "N 0 obj" header is written
			// below. For example, entries up to 12 with trailer Size 20 give number 20 and Size
			// 21.
			SBPDFCore.addIntObjectToArray(index, result);
			SBPDFCore.addIntObjectToArray(index, 1);
			s[0] = 1;
			s[1] = (byte)((startx >>> 24) & 0xff);
			s[2] = (byte)((startx >>> 16) & 0xff);
			s[3] = (byte)((startx >>> 8) & 0xff);
			s[4] = (byte)(startx & 0xff);
			s[5] = 0;
			streamData = SBBufferUtils.sbConcatArrays(streamData, s);
			// ADD the stream itself
			fXRefStream.setStream(SBBufferUtils.cloneArray(streamData));
			fXRefStream.getDict().add("Index", index);
			TElPDFArray newstreamw = new TElPDFArray(this); // W;
			newstreamw.setBetween(SBUtils.bytesOfString(AnsiString.fromString(" ")));
			FNewLine = "";
			SBPDFCore.addIntObjectToArray(newstreamw, 1);
			SBPDFCore.addIntObjectToArray(newstreamw, 4);
			SBPDFCore.addIntObjectToArray(newstreamw, 1);
			FNewLine = oldNewLine;
			fXRefStream.getDict().add("W", newstreamw);
			SBPDFCore.addNameObjectToDictionary(fXRefStream.getDict(), "Type", "XRef");
			SBPDFCore.addIntObjectToDictionary(fXRefStream.getDict(), "Size", result + 1);
			fXRefStream.getDict().setRender(true);
			fXRefStream.refresh();
			String writeData = "";

			String[] stringHolder = new String[1];
			ArrayHelper.initStringElement(stringHolder, 0);
			stringHolder[0] = writeData;
			String[] headerParts = new String[3];
			ArrayHelper.initStringElement(headerParts, 0);
			headerParts[0] = SBStrUtils.intToStr(result);
			headerParts[1] = " 0 obj";
			headerParts[2] = FNewLine;
			ArrayHelper.concatStrings(stringHolder, headerParts);
			writeData = stringHolder[0];
			byte[] bufData1 = SBUtils.bytesOfString(writeData);
			SBStreams.streamWrite(f, bufData1);
			byte[][] bufHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufHolder, 0);
			bufHolder[0] = bufData1;
			SBUtils.releaseArray(bufHolder);
			stringHolder = new String[1];
			ArrayHelper.initStringElement(stringHolder, 0);
			stringHolder[0] = writeData;
			SBUtils.releaseString(stringHolder);
			writeData = stringHolder[0];
			fXRefStream.write(f);
			stringHolder = new String[1];
			ArrayHelper.initStringElement(stringHolder, 0);
			stringHolder[0] = writeData;
			ArrayHelper.concatPair("endobj", FNewLine, stringHolder);
			writeData = stringHolder[0];
			bufData1 = SBUtils.bytesOfString(writeData);
			SBStreams.streamWrite(f, bufData1);
			bufHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufHolder, 0);
			bufHolder[0] = bufData1;
			SBUtils.releaseArray(bufHolder);
			stringHolder = new String[1];
			ArrayHelper.initStringElement(stringHolder, 0);
			stringHolder[0] = writeData;
			SBUtils.releaseString(stringHolder);
			writeData = stringHolder[0];
			// startxref, the stream offset and %%EOF are written only when lastSection is false.
			if (!lastSection)
			{
				stringHolder = new String[1];
				ArrayHelper.initStringElement(stringHolder, 0);
				stringHolder[0] = writeData;
				ArrayHelper.concatPair("startxref", FNewLine, stringHolder);
				writeData = stringHolder[0];
				bufData1 = SBUtils.bytesOfString(writeData);
				SBStreams.streamWrite(f, bufData1);
				bufHolder = new byte[1][];
				ArrayHelper.initByteArrayElement(bufHolder, 0);
				bufHolder[0] = bufData1;
				SBUtils.releaseArray(bufHolder);
				stringHolder = new String[1];
				ArrayHelper.initStringElement(stringHolder, 0);
				stringHolder[0] = writeData;
				SBUtils.releaseString(stringHolder);
				writeData = stringHolder[0];
				stringHolder = new String[1];
				ArrayHelper.initStringElement(stringHolder, 0);
				stringHolder[0] = writeData;
				ArrayHelper.concatPair(SBStrUtils.intToStr(startx), FNewLine, stringHolder);
				writeData = stringHolder[0];
				bufData1 = SBUtils.bytesOfString(writeData);
				SBStreams.streamWrite(f, bufData1);
				bufHolder = new byte[1][];
				ArrayHelper.initByteArrayElement(bufHolder, 0);
				bufHolder[0] = bufData1;
				SBUtils.releaseArray(bufHolder);
				stringHolder = new String[1];
				ArrayHelper.initStringElement(stringHolder, 0);
				stringHolder[0] = writeData;
				SBUtils.releaseString(stringHolder);
				bufData1 = SBUtils.bytesOfString("%%EOF");
				SBStreams.streamWrite(f, bufData1);
				bufHolder = new byte[1][];
				ArrayHelper.initByteArrayElement(bufHolder, 0);
				bufHolder[0] = bufData1;
				SBUtils.releaseArray(bufHolder);
				SBStreams.streamWrite(f, SBConstants.CRLFByteArray);
			}
		}
		finally
		{
			String[] newLineHolder = new String[1];
			ArrayHelper.initStringElement(newLineHolder, 0);
			newLineHolder[0] = oldNewLine;
			SBUtils.releaseString(newLineHolder);
			byte[][] dataHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(dataHolder, 0);
			dataHolder[0] = streamData;
			SBUtils.releaseArray(dataHolder);
			byte[][] entryHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(entryHolder, 0);
			entryHolder[0] = s;
			SBUtils.releaseArray(entryHolder);

		}
		return result;

	}

	/**
	 * Writes a classic xref table, the trailer and, unless addExpandedXrefEntries is set,
	 * startxref and %%EOF. startx is the offset of the "xref" keyword that startxref points to.
	 */
	public final void writeXrefTable(TElStream f, ArrayList ar, boolean incremental, boolean addExpandedXrefEntries)
	{
		XrefWriteState state = new XrefWriteState();
		state.f = f;
		state.ar = ar;
		int startx = (int)f.getPosition();
		byte[] bufData = SBUtils.bytesOfString("xref\r\n");
		SBStreams.streamWrite(state.f, bufData);
		byte[][] bufHolder = new byte[1][];
		ArrayHelper.initByteArrayElement(bufHolder, 0);
		bufHolder[0] = bufData;
		SBUtils.releaseArray(bufHolder);
		long prevOfs = state.f.getPosition();
		if (!incremental)
		{
			TXrefSortByGen tk = new TXrefSortByGen();
			Collections.sort(state.ar, tk);
			int head = 1;
			int tail = 1;
			// object number expected at tail; 0 while no stripe is open
			int objN = 0;

			// Head and tail are 1-based. writeSubsection gets the 0-based inclusive range
			// head-1..tail-2. For example, ObjN 1,2,3,7,8 gives ranges 0..2 and 3..4.
			while (!(state.ar.getCount() < tail))
			{
				if (objN == 0)
				{
					objN = ((TElPDFXrefEntry)state.ar.getItem(tail - 1)).ObjN;
					head = tail;
				}
				else
				{
					objN++;
					if (objN != ((TElPDFXrefEntry)state.ar.getItem(tail - 1)).ObjN)
					{
						// end of contiguous object stripe detected
						writeSubsection(state, head - 1, tail - 2);
						// The tail is not advanced, so the entry that broke the run starts the
						// next stripe.
						objN = 0;
						// do not increment tail on this iteration
						continue;
					}
				}

				tail++;
			}
			// writing the last stripe, if any
			if (objN != 0)
				writeSubsection(state, head - 1, tail - 2);

		}
		else
		{
			TXrefSortByObj t = new TXrefSortByObj();
			// making sure there are not duplicate entries
			Collections.sort(state.ar, t);

			// Duplicates sit next to each other after the sort. Of each pair, the higher
			// generation is kept; on equal generations, the earlier entry is kept.
			int k = 0;
			while (k < state.ar.getCount() - 1)
			{
				if (((TElPDFXrefEntry)state.ar.getItem(k)).ObjN == ((TElPDFXrefEntry)state.ar.getItem(k + 1)).ObjN)
				{
					// keep the highest generation
					if (((TElPDFXrefEntry)state.ar.getItem(k + 1)).GenN > ((TElPDFXrefEntry)state.ar.getItem(k)).GenN)
						state.ar.removeAt(k);
					else
						state.ar.removeAt(k + 1);
				}
				else
					k++;
			}

			writeAllAsASingleSection(state);
			TElPDFObject xrefStmObj = getTrailer().getItemByName("XRefStm");
			// A hybrid trailer's XRefStm is updated to the offset of FXRefStreamObj, or removed
			// when there is none.
			if (xrefStmObj != null && xrefStmObj instanceof TElPDFReal)
			{
				if (FXRefStreamObj != null)
					((TElPDFReal)xrefStmObj).setIntValue(FXRefStreamObj.FOffset);
				else
					getTrailer().removeItemByName("XRefStm");
			}

		}
		// If no subsection was written, an empty "0 0" subsection is emitted so that the keyword
		// is not followed directly by the trailer.
		if ((state.f.getPosition() == prevOfs))
		{
			bufData = SBUtils.bytesOfString("0 0\r\n");
			SBStreams.streamWrite(state.f, bufData);
			bufHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufHolder, 0);
			bufHolder[0] = bufData;
			SBUtils.releaseArray(bufHolder);
		}
		bufData = SBUtils.bytesOfString("trailer\r\n");
		SBStreams.streamWrite(state.f, bufData);
		bufHolder = new byte[1][];
		ArrayHelper.initByteArrayElement(bufHolder, 0);
		bufHolder[0] = bufData;
		SBUtils.releaseArray(bufHolder);
		SBStreams.streamWrite(state.f, getTrailer().getData());
		if (!addExpandedXrefEntries)
		{
			bufData = SBUtils.bytesOfString("\r\nstartxref\r\n");
			SBStreams.streamWrite(state.f, bufData);
			bufHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufHolder, 0);
			bufHolder[0] = bufData;
			SBUtils.releaseArray(bufHolder);
			String[] stringHolder = new String[1];
			ArrayHelper.initStringElement(stringHolder, 0);
			stringHolder[0] = "\r\nstartxref\r\n";
			SBUtils.releaseString(stringHolder);
			bufData = SBUtils.bytesOfString(SBStrUtils.intToStr(startx));
			SBStreams.streamWrite(state.f, bufData);
			bufHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufHolder, 0);
			bufHolder[0] = bufData;
			SBUtils.releaseArray(bufHolder);
			bufData = SBUtils.bytesOfString("\r\n%%EOF");
			SBStreams.streamWrite(state.f, bufData);
			bufHolder = new byte[1][];
			ArrayHelper.initByteArrayElement(bufHolder, 0);
			bufHolder[0] = bufData;
			SBUtils.releaseArray(bufHolder);
		}
		// A final CRLF is always written, even when startxref is left out.
		SBStreams.streamWrite(state.f, SBConstants.CRLFByteArray);

	}

}
