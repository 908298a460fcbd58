package obnorix.PDF;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

/**
 * Static parsing and saving steps for a PDF file. Each one works on a state object that holds the
 * stream, the current byte in o.c and the owning file.
 */
public class TElPDFFile extends DestructibleObject
{
  static byte[] endStreamMarker;
  protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
  protected TSBBoolean FFreeTempStream = new TSBBoolean();
  protected TElStream FTempStream;
  /**
   * Copies the raw cross-reference section, or for a stream xref just a "trailer" prefix, through
   * "%%EOF" into the result's data. The trailer dictionary is parsed and attached. Any malformed
   * part throws EElPDFParseError 720901.
   */
  public static final TElPDFXRef readXref(PdfReadState o, boolean tableMode)
  {
    TElPDFXRef result;
    byte[] buf;
    byte[] wd;
    result = null;
    // 128 bytes is only the starting capacity. addB returns the new used length r and may replace
    // buf through the box.
    buf = (byte[])ArrayHelper.pick(new byte[]{}, new byte[128], false, true);
    wd = new byte[]{};
    try
    {
      int r;
      if (tableMode)
      {
        r = 0;
        byte[][] buf_ref = new byte[1][];
        ArrayHelper.boxAt(buf_ref, 0);
        buf_ref[0] = buf;
        r = SBPDFCore.addB(buf_ref, r, SBUtils.bytesOfString("xref"));
        buf = buf_ref[0];
        byte[][] buf_ref0 = new byte[1][];
        ArrayHelper.boxAt(buf_ref0, 0);
        buf_ref0[0] = buf;
        r = SBPDFCore.addB(buf_ref0, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
        buf = buf_ref0[0];
        // Each subsection header is "start count", followed by count lines copied as they are. The
        // first word that does not parse as an integer ends the loop and must be "trailer". A
        // start of -1 would also end the loop.
        for (;;)
        {
          wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
          if (SBStrUtils.strToIntDef(SBUtils.stringOfBytes(wd), -1) == -1)
            break;
          byte[][] buf_ref1 = new byte[1][];
          ArrayHelper.boxAt(buf_ref1, 0);
          buf_ref1[0] = buf;
          r = SBPDFCore.addB(buf_ref1, r, wd);
          buf = buf_ref1[0];
          byte[][] buf_ref2 = new byte[1][];
          ArrayHelper.boxAt(buf_ref2, 0);
          buf_ref2[0] = buf;
          r = SBPDFCore.addB(buf_ref2, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
          buf = buf_ref2[0];
          wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
          byte[][] buf_ref3 = new byte[1][];
          ArrayHelper.boxAt(buf_ref3, 0);
          buf_ref3[0] = buf;
          r = SBPDFCore.addB(buf_ref3, r, wd);
          buf = buf_ref3[0];
          byte[][] buf_ref4 = new byte[1][];
          ArrayHelper.boxAt(buf_ref4, 0);
          buf_ref4[0] = buf;
          r = SBPDFCore.addB(buf_ref4, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
          buf = buf_ref4[0];
          int iwd = SBStrUtils.strToIntDef(SBUtils.stringOfBytes(wd), -1);
          if (iwd < 0)
            throw new EElPDFParseError(720901, "Invalid reference table");
          for (; iwd > 0; iwd--)
          {
            byte[][] buf_ref5 = new byte[1][];
            ArrayHelper.boxAt(buf_ref5, 0);
            buf_ref5[0] = buf;
            r = SBPDFCore.addB(buf_ref5, r, getWhile(o, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null));
            buf = buf_ref5[0];
            byte[][] buf_ref6 = new byte[1][];
            ArrayHelper.boxAt(buf_ref6, 0);
            buf_ref6[0] = buf;
            r = SBPDFCore.addB(buf_ref6, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = buf_ref6[0];
          }
        }
        byte[][] wd_ref = new byte[1][];
        ArrayHelper.boxAt(wd_ref, 0);
        wd_ref[0] = wd;
        SBPDFUtils.trimArray(wd_ref);
        wd = wd_ref[0];
        if (!SBBufferUtils.compareMem(wd, SBUtils.bytesOfString("trailer")))
          throw new EElPDFParseError(720901, "Invalid reference table");
        byte[][] buf_ref7 = new byte[1][];
        ArrayHelper.boxAt(buf_ref7, 0);
        buf_ref7[0] = buf;
        r = SBPDFCore.addB(buf_ref7, r, wd);
        buf = buf_ref7[0];
      }
      else
      {
        r = 0;
        byte[][] buf_ref9 = new byte[1][];
        ArrayHelper.boxAt(buf_ref9, 0);
        buf_ref9[0] = buf;
        r = SBPDFCore.addB(buf_ref9, 0, SBUtils.bytesOfString("trailer"));
        buf = buf_ref9[0];
      }
      byte[][] buf_ref10 = new byte[1][];
      ArrayHelper.boxAt(buf_ref10, 0);
      buf_ref10[0] = buf;
      r = SBPDFCore.addB(buf_ref10, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
      buf = buf_ref10[0];
      // Steps back one byte so the dictionary parse starts at the byte the whitespace scan already
      // consumed.
      o.f.setPosition(o.f.getPosition() - 1);
      TElPDFObject xo = o.file.read1Obj(o.f);
      if (xo == null)
        throw new EElPDFParseError(720901, "Invalid reference table");
      if (!(xo instanceof TElPDFDictionary))
        throw new EElPDFParseError(720901, "Invalid reference table");
      // Reloads o.c after read1Obj so the following scans start from the next byte.
      readNextChar(o);
      byte[][] buf_ref11 = new byte[1][];
      ArrayHelper.boxAt(buf_ref11, 0);
      buf_ref11[0] = buf;
      r = SBPDFCore.addB(buf_ref11, r, xo.getData());
      buf = buf_ref11[0];
      byte[][] buf_ref12 = new byte[1][];
      ArrayHelper.boxAt(buf_ref12, 0);
      buf_ref12[0] = buf;
      r = SBPDFCore.addB(buf_ref12, r, xo.getAfter());
      buf = buf_ref12[0];
      byte[][] buf_ref13 = new byte[1][];
      ArrayHelper.boxAt(buf_ref13, 0);
      buf_ref13[0] = buf;
      r = SBPDFCore.addB(buf_ref13, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
      buf = buf_ref13[0];
      // Tokens between the trailer and "startxref" are skipped and are not copied into buf. The
      // loop also stops at end of input.
      for (;;)
      {
        getWhile(o, new fcnd(SBPDFCore.class, "cndSpsDelims", new Class[]{byte.class}), true, null);
        wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
        byte[][] wd_ref0 = new byte[1][];
        ArrayHelper.boxAt(wd_ref0, 0);
        wd_ref0[0] = wd;
        SBPDFUtils.trimArray(wd_ref0);
        wd = wd_ref0[0];
        if (o.eof || SBBufferUtils.compareMem(wd, SBPDFCore.PDF_CONST_ARR_STARTXREF))
          break;
      }
      byte[][] buf_ref14 = new byte[1][];
      ArrayHelper.boxAt(buf_ref14, 0);
      buf_ref14[0] = buf;
      r = SBPDFCore.addB(buf_ref14, r, wd);
      buf = buf_ref14[0];
      byte[][] buf_ref15 = new byte[1][];
      ArrayHelper.boxAt(buf_ref15, 0);
      buf_ref15[0] = buf;
      r = SBPDFCore.addB(buf_ref15, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
      buf = buf_ref15[0];
      byte[][] buf_ref16 = new byte[1][];
      ArrayHelper.boxAt(buf_ref16, 0);
      buf_ref16[0] = buf;
      r = SBPDFCore.addB(buf_ref16, r, getWhile(o, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null));
      buf = buf_ref16[0];
      byte[][] buf_ref17 = new byte[1][];
      ArrayHelper.boxAt(buf_ref17, 0);
      buf_ref17[0] = buf;
      r = SBPDFCore.addB(buf_ref17, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
      buf = buf_ref17[0];
      long beforeWd = o.f.getPosition();
      wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null);
      if (SBBufferUtils.compareMem(wd, 0, SBUtils.bytesOfString("%%EOF"), 0, 5) && wd != null && wd.length > 5)
      {
        // keep only the "%%EOF" marker, the rest of the line is read again later
        o.f.setPosition(beforeWd + 5);
        byte[][] buf_ref18 = new byte[1][];
        ArrayHelper.boxAt(buf_ref18, 0);
        buf_ref18[0] = buf;
        r = SBPDFCore.addB(buf_ref18, r, SBUtils.bytesOfString("%%EOF\r\n"));
        buf = buf_ref18[0];
      }
      else
      {
        byte[][] buf_ref19 = new byte[1][];
        ArrayHelper.boxAt(buf_ref19, 0);
        buf_ref19[0] = buf;
        r = SBPDFCore.addB(buf_ref19, r, wd);
        buf = buf_ref19[0];
        byte[][] buf_ref20 = new byte[1][];
        ArrayHelper.boxAt(buf_ref20, 0);
        buf_ref20[0] = buf;
        r = SBPDFCore.addB(buf_ref20, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
        buf = buf_ref20[0];
      }
      result = new TElPDFXRef(o.file);
      result.setTrailer(((TElPDFDictionary)(TElPDFDictionary)xo));
      // Only the first r bytes are used. The rest of buf is spare capacity.
      result.setData(SBBufferUtils.cloneArray(buf, 0, r));
    }
    finally
    {
      byte[][] wd_ref1 = new byte[1][];
      ArrayHelper.boxAt(wd_ref1, 0);
      wd_ref1[0] = wd;
      SBUtils.releaseArray(wd_ref1);
      byte[][] buf_ref21 = new byte[1][];
      ArrayHelper.boxAt(buf_ref21, 0);
      buf_ref21[0] = buf;
      SBUtils.releaseArray(buf_ref21);
    }
    return result;
  }

  /**
   * Finds where a stream's data ends. The result is relative to oStart and leaves out the
   * end-of-line before endStreamMarker, or is -1 if nothing matches. The search covers
   * offset..size from oStart, cut back to the end of the stream when size is negative or too
   * large. A negative offset counts as 0.
   */
  public static final long searchForEndStream(PdfReadState o, long oStart, long offset, long size)
  {
    long result;
    byte[] wd;
    int endStreamMarkerSize;
    int curPatternPos;
    long limit;
    int i;
    long curPos;
    result = -1;
    curPatternPos = 0;
    wd = new byte[0];
    // Must equal the length of endStreamMarker. Every index into it relies on this.
    endStreamMarkerSize = 9;
    if (offset < 0)
      offset = 0;
    if (((size < 0) || (oStart + size > SBStreams.streamSize(o.f))))
      limit = SBStreams.streamSize(o.f) - oStart;
    else
      limit = size;
    o.f.setPosition(oStart + offset);
    limit = (int)(limit - offset);
    i = -1;
    try
    {
      if (limit < 0)
        return result;
      for (;;)
      {
        i++;
        if (!readNextChar(o))
          break;
        // On a mismatch in the middle of the pattern, matching restarts and the same byte is
        // tested against the first marker byte.
        if ((curPatternPos > 0))
        {
          if ((o.c[0] & 255) != (endStreamMarker[curPatternPos] & 255))
            curPatternPos = 0;
        }
        if ((o.c[0] & 255) == (endStreamMarker[curPatternPos] & 255))
        {
          curPatternPos++;
          if (curPatternPos == endStreamMarkerSize)
          {
            // The position is one past the last marker byte. For example, with oStart=100 and the
            // marker at 150..158, the position is 159 and found=50. If 149 is LF, found is 49. If
            // 148 is also CR, found is 48.
            int found = (int)(o.f.getPosition() - oStart - curPatternPos);
            curPos = o.f.getPosition();
            // exclude the LF or CR LF that precedes the keyword
            o.f.setPosition(curPos - 10);
            if (readNextChar(o))
            {
              if ((o.c[0] & 255) == (byte)(10))
              {
                found--;
                o.f.setPosition(curPos - 11);
                if (readNextChar(o) && (o.c[0] & 255) == (byte)(13))
                  found--;
              }
            }
            if (found < 0)
              found = 0;
            o.f.setPosition(curPos);
            // Loads the byte after the marker so the scans below start from it.
            if (!readNextChar(o))
              break;
            wd = getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null);
            wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
            // A match only counts if the next word is "endobj". Otherwise the search goes on with
            // a fresh pattern.
            if (SBBufferUtils.compareMem(wd, SBUtils.bytesOfString("endobj")))
            {
              result = found;
              break;
            }
            curPatternPos = 0;
          }
        }
        if (limit <= i)
          break;
      }
    }
    finally
    {
      byte[][] wd_ref = new byte[1][];
      ArrayHelper.boxAt(wd_ref, 0);
      wd_ref[0] = wd;
      SBUtils.releaseArray(wd_ref);
    }
    return result;
  }

  /**
   * In mode 2 the object goes into the dictionary under key o.di with spacing o.di_sp, and o.value
   * is cleared. In any other mode it is appended to the list.
   */
  public static final void addObj(ReadObjsState o, TElPDFObject newObj)
  {
    if (o.mode != 2)
    {
      o.a.add(newObj);
    }
    else
    {
      newObj.setBetween(o.di_sp);
      ((TElPDFDictionary)o.a).add(SBUtils.bytesOfString(o.di), newObj);
      o.value = false;
    }
  }

  /**
   * Writes out the pending numbers n1 and n2, then resets the count. Two leftover numbers are an
   * error in mode 2 because only one value fits one key.
   */
  public static final void cleanUpNums(ReadObjsState o)
  {
    int tempVar;
    tempVar = o.n;
    if (tempVar == 2)
    {
      if (o.mode == 2)
        throw new EElPDFParseError(720909, "Bad object");
      o.a.add(o.n1);
      o.a.add(o.n2);
    }
    else
      if (tempVar == 1)
        addObj(o, o.n1);
    o.n = 0;
  }

  /**
   * Among in-use entries (type ordinal 0) sorted by offset, this checks entries that share an
   * offset with a neighbour. It reads the "objN genN" header actually stored there. Entries whose
   * numbers differ from it are removed from fRoot. Offsets of zero or less, or past the end of the
   * stream, are skipped.
   */
  public static final void verifyRefObjs(RootObjsState o, TElStream stream)
  {
    ArrayList xrefs;
    int i;
    long lastOfs;
    int lastObjN;
    int lastGenN;
    xrefs = new ArrayList(o.file.FXrefs.FEntries.getCount());
    try
    {
      for (i = 0; i < o.file.FXrefs.FEntries.getCount(); i++)
      {
        if (o.file.FXrefs.getXRef(i).FEntryType.fpcOrdinal() == 0)
          xrefs.addItem(o.file.FXrefs.FEntries.getItem(i));
      }
      Collections.sort(xrefs, new TXrefSortByOfs());
      lastOfs = -1;
      lastObjN = 0;
      lastGenN = 0;
      for (i = 0; i < xrefs.getCount(); i++)
      {
        TElPDFXrefEntry entry = (TElPDFXrefEntry)xrefs.getItem(i);
        if ((entry.Ofs > 0) && (SBStreams.streamSize(stream) > entry.Ofs))
        {
          // only entries sharing their offset with a neighbour are checked
          if (!((((i > 0) && (((TElPDFXrefEntry)xrefs.getItem(i - 1)).Ofs == entry.Ofs)) || ((xrefs.getCount() - 1 > i) && (((TElPDFXrefEntry)xrefs.getItem(i + 1)).Ofs == entry.Ofs)))))
            continue;
          // Consecutive entries with the same offset reuse the header read last time. The stream
          // position is restored after each read.
          if (lastOfs != entry.Ofs)
          {
            long intState = stream.getPosition();
            stream.setPosition(entry.Ofs);
            TElPDFObject po = o.file.read1Obj(stream);
            if ((!(po instanceof TElPDFReal) || !((TElPDFReal)(TElPDFReal)po).getIsInt()))
              throw new EElPDFParseError(720908, "Indirect object expected");
            lastObjN = (int)((TElPDFReal)((TElPDFReal)po)).getIntValue();
            po = o.file.read1Obj(stream);
            if ((!(po instanceof TElPDFReal) || !((TElPDFReal)(TElPDFReal)po).getIsInt()))
              throw new EElPDFParseError(720908, "Indirect object expected");
            lastGenN = (int)((TElPDFReal)((TElPDFReal)po)).getIntValue();
            stream.setPosition(intState);
            lastOfs = entry.Ofs;
          }
          if (entry.ObjN != lastObjN || entry.GenN != lastGenN)
          {
            TElPDFRef rref = o.file.findObj(entry.ObjN, entry.GenN);
            if (rref != null)
              o.file.fRoot.remove(rref);
          }
        }
      }
    }
    finally
    {
      Object[] tempObj = {xrefs};
      SBUtils.freeAndNil(tempObj);
      xrefs = ((ArrayList)tempObj[0]);
    }
  }

  /**
   * Returns the absolute offset of the first "%PDF" within the first min(stream size,
   * app.ui.theme.LastPosition) bytes, or -1. Inputs shorter than 64 bytes are never searched.
   */
  public static final long searchForPdfStart(RebuildState o)
  {
    long result;
    long pos;
    long count;
    byte[] pdfDataChunk;
    byte[] marker;
    int i;
    result = -1;
    pdfDataChunk = new byte[0];
    marker = new byte[0];
    pos = 0;
    count = SBUtils.min(SBStreams.streamSize(o.f), app.ui.theme.LastPosition);
    if (count < 64)
      return result;
    int tmp = 0;
    if (count > 1024)
      tmp = 1024;
    else
      tmp = (int)(count);
    pdfDataChunk = (byte[])(Object)ArrayHelper.pick(pdfDataChunk, new byte[tmp], false, true);
    try
    {
      marker = SBUtils.bytesOfString("%PDF");
      // The loop stops once a full chunk no longer fits before count.
      while (pos + tmp <= count)
      {
        SBStreams.streamSetPosition(o.f, pos);
        byte[][] chunk_ref = new byte[1][];
        ArrayHelper.boxAt(chunk_ref, 0);
        chunk_ref[0] = pdfDataChunk;
        SBStreams.streamRead(o.f, chunk_ref);
        pdfDataChunk = chunk_ref[0];
        i = SBStrUtils.sbPos(marker, pdfDataChunk, 0);
        if (i < 0)
        {
          // overlap the chunks so a marker split between them is still found
          pos += tmp - marker.length;
          continue;
        }
        else
        {
          result = pos + i;
          break;
        }
      }
    }
    finally
    {
      byte[][] tmp_ref = new byte[1][];
      ArrayHelper.boxAt(tmp_ref, 0);
      tmp_ref[0] = pdfDataChunk;
      SBUtils.releaseArray(tmp_ref);
      pdfDataChunk = tmp_ref[0];
    }
    return result;
  }

  /**
   * Gets the temporary stream from the handler if one is set. FFreeTempStream records whether the
   * file must free that stream. If no stream is supplied, an owned memory stream is used instead.
   */
  public static final TElStream createTemporaryStream(SaveState o)
  {
    // Clears the previous stream first so a handler that leaves Stream null falls back to the
    // memory stream.
    o.file.FTempStream = null;
    if (o.file.fOnCreateTemporaryStream.method.handler != null)
    {
      TElPDFCreateTemporaryStreamEventParams tmp_params = new TElPDFCreateTemporaryStreamEventParams();
      try
      {
        tmp_params.Stream = null;
        tmp_params.FreeOnClose = false;
        o.file.fOnCreateTemporaryStream.invoke(o.file, tmp_params);
        o.file.FTempStream = tmp_params.Stream;
        TSBBoolean.assign(tmp_params.FreeOnClose).fpcDeepCopy(o.file.FFreeTempStream);
      }
      finally
      {
        Object[] tmp_params_tmp_ref = {tmp_params};
        SBUtils.freeAndNil(tmp_params_tmp_ref);
        tmp_params = (TElPDFCreateTemporaryStreamEventParams)(Object)tmp_params_tmp_ref[0];
      }
    }
    if (o.file.FTempStream == null)
    {
      o.file.FTempStream = new TElMemoryStream();
      TSBBoolean.assign(true).fpcDeepCopy(o.file.FFreeTempStream);
    }
    return o.file.FTempStream;
  }

}
