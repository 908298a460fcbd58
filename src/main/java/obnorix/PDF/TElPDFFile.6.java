package obnorix.PDF;
import app.crypto.support.DestructibleObject;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Holds the parsed state of one PDF document: its source stream, cross-reference entries, root
 * array of object references and trailer. Objects listed in FOwnedObjects are freed by
 * destroyOwnedObjects.
 */
public class TElPDFFile extends DestructibleObject
{
  protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
  protected TSBBoolean FFreeTempStream = new TSBBoolean();
  protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
  protected TSBPDFCallbackFunc FOnDecryptStream = new TSBPDFCallbackFunc();
  protected ArrayList FOwnedObjects;
  protected TElStream fStream;
  protected TElPDFXRefs FXrefs;
  protected TElPDFArray fRoot;
  protected ArrayList fTouched;
  protected TElPDFDictionary fTrailer;
  protected TPDFAssembleType fAssembleType;
  protected boolean FPromptReassemble;
  protected boolean FXRefRebuilded;
  protected boolean FXRefStreamsUsed;
  protected TElPDFObject FXRefStreamObj;
  protected String FNewLine;
  protected byte[] FZlibOutputBuf;
  protected TElStream FTempStream;
  protected boolean FContainsObjectStreams;
  protected boolean FSkipObjLoadingFromObjStream;
  protected boolean FSplitHybridReferenceSection;
  protected int fLastXrefPos;
  protected int FLastHybridXrefPos;
  protected int fVersion;

  /**
   * Writes the whole xref table as one subsection starting at object 0. Entries are buffered in
   * memory first because the header needs the final count. Entries in nestedVars.ar are expected
   * in ascending ObjN order, and any gaps become free entries. Example: ObjN 1, 2 and 5 give
   * header "0 6", then the free head, 1, 2, free 3, free 4 and 5.
   */
  public static final void writeAllAsASingleSection(WriteXrefTableNestedVars nestedVars)
  {
    byte[] buffer = new byte[0];
    TElStream entries = new TElMemoryStream();
    try {
      // Object 0 is always the head of the free list, with generation 65535.
      byte[] freeHead = SBUtils.bytesOfString("0000000000 65535 f\r\n");
      SBStreams.streamWrite(entries, freeHead);
      byte[][] freeHeadRef = new byte[1][];
      ArrayHelper.initByteArrays(freeHeadRef, 0);
      freeHeadRef[0] = freeHead;
      SBUtils.releaseArray(freeHeadRef);
      int count = 1;
      int nextObjN = 1;
      for (int idx = 0; nestedVars.ar.getCount() > idx; idx++) {
        TElPDFXrefEntry entry = (TElPDFXrefEntry) nestedVars.ar.getItem(idx);
        // fill gaps in the object numbering with free entries
        while (entry.ObjN > nextObjN) {
          String[] line = new String[1];
          ArrayHelper.initStrings(line, 0);
          line[0] = "";
          String[] parts = new String[4];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = "0000000000 ";
          // Gap entries are free with generation 65535, which in PDF marks a number that is not
          // reused.
          parts[1] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(65535), 5);
          parts[2] = " f";
          parts[3] = "\r\n";
          ArrayHelper.concatStrings(line, parts);
          byte[] lineBytes = SBUtils.bytesOfString(line[0]);
          SBStreams.streamWrite(entries, lineBytes);
          byte[][] lineBytesRef = new byte[1][];
          ArrayHelper.initByteArrays(lineBytesRef, 0);
          lineBytesRef[0] = lineBytes;
          SBUtils.releaseArray(lineBytesRef);
          nextObjN++;
          count++;
        }
        String[] line = new String[1];
        ArrayHelper.initStrings(line, 0);
        line[0] = "";
        String[] parts = new String[5];
        ArrayHelper.initStrings(parts, 0);
        // The 10-digit offset, 5-digit generation and CRLF keep every entry at 20 bytes, as the
        // PDF xref format requires.
        parts[0] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(entry.Ofs), 10);
        parts[1] = " ";
        parts[2] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(entry.GenN), 5);
        parts[3] = " n";
        parts[4] = "\r\n";
        ArrayHelper.concatStrings(line, parts);
        byte[] lineBytes = SBUtils.bytesOfString(line[0]);
        SBStreams.streamWrite(entries, lineBytes);
        byte[][] lineBytesRef = new byte[1][];
        ArrayHelper.initByteArrays(lineBytesRef, 0);
        lineBytesRef[0] = lineBytes;
        SBUtils.releaseArray(lineBytesRef);
        nextObjN++;
        count++;
      }
      // The header goes out only after all entries are counted, and the buffered entries follow
      // it.
      byte[] header = SBUtils.bytesOfString(SBStrUtils.format("%d %d\r\n",
          new Object[]{Integer.valueOf(0), Integer.valueOf(count)}));
      SBStreams.streamWrite(nestedVars.f, header);
      byte[][] headerRef = new byte[1][];
      ArrayHelper.initByteArrays(headerRef, 0);
      headerRef[0] = header;
      SBUtils.releaseArray(headerRef);
      // Rewinds the buffer before reading the entries back.
      entries.setPosition(0L);
      buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[(int) SBStreams.streamSize(entries)], false, true);
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBStreams.streamRead(entries, bufferRef);
      buffer = bufferRef[0];
      SBStreams.streamWrite(nestedVars.f, buffer);
    } finally {
      Object[] entriesRef = {entries};
      SBUtils.freeAndNil(entriesRef);
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBUtils.releaseArray(bufferRef);
    }
  }

  /**
   * Writes one subsection for ar items first..last inclusive. The count assumes these items have
   * consecutive object numbers starting at the first one's ObjN. If last < first, only the header
   * is written.
   */
  public static final void writeSubsection(WriteXrefTableNestedVars nestedVars, int first, int last)
  {
    int startObjN = ((TElPDFXrefEntry) nestedVars.ar.getItem(first)).ObjN;
    int span = last - first;
    int count = span + 1;
    // a subsection starting at object 1 also covers the free entry 0
    if (startObjN == 1) {
      // Example: first=0 and last=2 with ObjN 1 give header "0 4", which is the free head plus
      // objects 1 to 3.
      count = span + 2;
      startObjN = 0;
    }
    byte[] header = SBUtils.bytesOfString(SBStrUtils.format("%d %d\r\n",
        new Object[]{Integer.valueOf(startObjN), Integer.valueOf(count)}));
    SBStreams.streamWrite(nestedVars.f, header);
    byte[][] headerRef = new byte[1][];
    ArrayHelper.initByteArrays(headerRef, 0);
    headerRef[0] = header;
    SBUtils.releaseArray(headerRef);
    if (startObjN == 0) {
      byte[] freeHead = SBUtils.bytesOfString("0000000000 65535 f\r\n");
      SBStreams.streamWrite(nestedVars.f, freeHead);
      byte[][] freeHeadRef = new byte[1][];
      ArrayHelper.initByteArrays(freeHeadRef, 0);
      freeHeadRef[0] = freeHead;
      SBUtils.releaseArray(freeHeadRef);
    }
    if (last >= first) {
      int idx = first - 1;
      String line = "";
      do {
        idx++;
        TElPDFXrefEntry entry = (TElPDFXrefEntry) nestedVars.ar.getItem(idx);
        String entryLine;
        // An entry with offset 0 is written as free and keeps its own generation number.
        if (entry.Ofs != 0L) {
          String[] lineRef = new String[1];
          ArrayHelper.initStrings(lineRef, 0);
          lineRef[0] = line;
          String[] parts = new String[5];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(entry.Ofs), 10);
          parts[1] = " ";
          parts[2] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(entry.GenN), 5);
          parts[3] = " n";
          parts[4] = "\r\n";
          ArrayHelper.concatStrings(lineRef, parts);
          entryLine = lineRef[0];
        }
        else {
          String[] lineRef = new String[1];
          ArrayHelper.initStrings(lineRef, 0);
          lineRef[0] = line;
          String[] parts = new String[4];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = "0000000000 ";
          parts[1] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(entry.GenN), 5);
          parts[2] = " f";
          parts[3] = "\r\n";
          ArrayHelper.concatStrings(lineRef, parts);
          entryLine = lineRef[0];
        }
        byte[] lineBytes = SBUtils.bytesOfString(entryLine);
        SBStreams.streamWrite(nestedVars.f, lineBytes);
        byte[][] lineBytesRef = new byte[1][];
        ArrayHelper.initByteArrays(lineBytesRef, 0);
        lineBytesRef[0] = lineBytes;
        SBUtils.releaseArray(lineBytesRef);
        String[] releasedRef = new String[1];
        ArrayHelper.initStrings(releasedRef, 0);
        releasedRef[0] = entryLine;
        SBUtils.releaseString(releasedRef);
        line = releasedRef[0];
      } while (last > idx);
    }
  }

  @Override
  public void Destroy()
  {
    // This must run before the lists and references below are dropped, since clear empties fRoot,
    // fTouched and FXrefs.
    this.clear(false);
    Object[] touched = {fTouched};
    SBUtils.freeAndNil(touched);
    fTouched = (ArrayList) touched[0];
    // Owned objects are freed before the list that holds them.
    this.destroyOwnedObjects();
    Object[] owned = {FOwnedObjects};
    SBUtils.freeAndNil(owned);
    FOwnedObjects = (ArrayList) owned[0];
    FXrefs = null;
    fRoot = null;
    fStream = null;
    super.Destroy();
  }

  /**
   * Only indirect objects can be added. Each is wrapped in a TElPDFRef that carries its object and
   * generation numbers, then appended to the root array.
   */
  public void add(TElPDFObject Obj)
  {
    if (!(Obj instanceof TElPDFIndirect)) {
      throw new EElPDFTypeError(720908, "Only indirect objects allowed");
    } 
    TElPDFRef r = new TElPDFRef(this);
    r.FFile = this;
    TElPDFIndirect i = (TElPDFIndirect)(Obj);
    r.fObjN = i.getObjNumber();
    r.fGenN = i.getGenNumber();
    r.fObj = i;
    r.refresh();
    Obj.FFile = this;
    fRoot.add(r);
  }

  /**
   * Resets all parsing state. Only when KeepDocRoot is true are the owned objects destroyed and
   * FXrefs and fRoot replaced by new empty instances. Otherwise the existing ones are only
   * emptied, so they must be non-null.
   */
  public void clear(boolean KeepDocRoot)
  {
    fRoot.clear();
    
    fTrailer = null;
    fTouched.clear();
    this.clearXrefs();
    fAssembleType = TPDFAssembleType.atAppendChanges;
    
    FPromptReassemble = false;
    FXRefRebuilded = false;
    FXRefStreamsUsed = false;
    FXRefStreamObj = null;
    FNewLine = "\n";
    FZlibOutputBuf = new byte[0];
    
    // The temporary stream is freed only when this file owns it. The reference and the ownership
    // flag are dropped in either case.
    if (TSBBoolean.assign(FFreeTempStream)) {
      Object[] tempStream = {FTempStream};
      SBUtils.freeAndNil(tempStream);
      FTempStream = (TElStream) tempStream[0];
    } 
    
    FTempStream = null;
    TSBBoolean.assign(false).fpcDeepCopy(FFreeTempStream);
    
    FContainsObjectStreams = false;
    FSkipObjLoadingFromObjStream = false;
    FSplitHybridReferenceSection = false;
    fLastXrefPos = 0;
    FLastHybridXrefPos = 0;
    fVersion = 0;
    new TSBPDFCallbackFunc().fpcDeepCopy(FOnDecryptStream);
    if (KeepDocRoot) {
      this.destroyOwnedObjects();
      FXrefs = new TElPDFXRefs(this);
      // findObj relies on fRoot being a TElPDFRefSortedArray.
      TElPDFRefSortedArray sortedRoot = new TElPDFRefSortedArray(this);
      fRoot = sortedRoot;
      sortedRoot.FFile = this;
      sortedRoot.sp_after = new byte[0];
    } 
    
  }

  public final void clearXrefs()
  {
    FXrefs.clear();
  }

  public final void destroyOwnedObjects()
  {
    {
      int stop = FOwnedObjects.getCount() - 1;
      int i = -1;
      if (stop >= 0) {
        do {
          i++;
          DestructibleObject d = (DestructibleObject)(FOwnedObjects.getItem(i));
          // Each slot is set to null before its object is freed, so the list never holds a freed
          // object.
          FOwnedObjects.setItem(i, null);
          Object[] owned = {d};
          SBUtils.freeAndNil(owned);
          d = (DestructibleObject) owned[0];
        } while (stop > i);
      } 
    }
    FOwnedObjects.clear();
  }

  /**
   * Returns true to continue and false when the progress handler asks to cancel. With no handler
   * it always returns true.
   */
  public final boolean doProgress(int Position)
  {
    boolean result;
    TSBBoolean cancel = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    TSBPDFProgressEvent ev;
    ev = FOnProgress;
    if (ev.method.code != null) {
      TSBBoolean.assign(ev.invoke(this, Position)).fpcDeepCopy(cancel);
    } 
    result = TSBBoolean.not(cancel);
    
    return result;
  }

  /**
   * Finds the object that the trailer's XRefStm offset points to. The offset is first matched
   * against the xref entries, then that entry's object and generation numbers are matched against
   * the root array. Only the first xref entry with that offset is tried. FXRefStreamObj stays null
   * when nothing matches or when XRefStm is missing or not positive.
   */
  public final void extractXRefStmObject()
  {
    FXRefStreamObj = null;
    int xRefStmOfs = SBPDFCore.getIntObjectFromDictionary(fTrailer, "XRefStm", 0, false);
    if (xRefStmOfs > 0) {
      {
        int stop = FXrefs.getCount() - 1;
        int i = -1;
        if (stop >= 0) {
          do {
          // search in xref table for specified offset
            i++;
            if (xRefStmOfs == FXrefs.getXRef(i).Ofs) {
            // we found the position, search a corresponding object in the root array
              {
                int stop2 = (int)(fRoot.getCount() - 1);
                int j = -1;
                if (stop2 >= 0) {
                  do {
                    j++;
                    TElPDFXrefEntry xRef = FXrefs.getXRef(i);
                    if ((xRef.ObjN == ((TElPDFRef)(fRoot.getItem(j))).getObjNumber()) && (xRef.GenN == ((TElPDFRef)(fRoot.getItem(j))).getGenNumber())) {
                      FXRefStreamObj = ((TElPDFRef)(fRoot.getItem(j))).getObj();
                      break;
                    } 
                  } while (stop2 > j);
                } 
              }
              break;
            } 
          } while (stop > i);
        } 
      }
    } 
    
  }

  /**
   * fRoot must be a TElPDFRefSortedArray, otherwise the cast throws ClassCastException.
   */
  public final TElPDFRef findObj(int ObjN, int GenN)
  {
    TElPDFRef result;
    result = ((TElPDFRefSortedArray)fRoot).find(ObjN, GenN);
    return result;
  }

  public TPDFAssembleType getAssembleType()
  {
    
    TPDFAssembleType result = TPDFAssembleType.atAppendChanges;
    result = fAssembleType;
    return result;
  }

  public boolean getContainsObjectStreams()
  {
    boolean result;
    result = FContainsObjectStreams;
    return result;
  }

  public final boolean getEncrypted()
  {
    boolean result;
    result = isEncrypted();
    return result;
  }

  /**
   * True when the file does not rely on xref streams alone but also has an XRefStm entry, either
   * as a located object or as a number in the trailer. The trailer must be loaded when
   * FXRefStreamObj is null.
   */
  public final boolean getHybridXRefUsed()
  {
    boolean result;
    result = !FXRefStreamsUsed && 
    (FXRefStreamObj != null || 
    (getTrailer().getItemByName("XRefStm") instanceof TElPDFReal));
    return result;
  }

  public int getLastHybridXrefPosition()
  {
    int result;
    result = FLastHybridXrefPos;
    return result;
  }

  /**
   * Returns 0 when there are no xref entries.
   */
  public final int getLastObjectNum()
  {
    int result;
    result = 0;
     // traverse the Xrefs and return max nObj value;
    {
      int stop = FXrefs.getCount() - 1;
      int i = -1;
      if (stop >= 0) {
        do {
          i++;
          if (FXrefs.getXRef(i).ObjN > result) {
            result = FXrefs.getXRef(i).ObjN;
          } 
        } while (stop > i);
      } 
    }
    return result;
  }

  public String getNewLine()
  {
    String result;
    result = FNewLine;
    return result;
  }

  public TSBPDFCreateTemporaryStreamEvent getOnCreateTemporaryStream()
  {
    TSBPDFCreateTemporaryStreamEvent result = new TSBPDFCreateTemporaryStreamEvent();
    fOnCreateTemporaryStream.fpcDeepCopy(result);
    return result;
  }

  public TSBPDFCallbackFunc getOnDecryptStream()
  {
    TSBPDFCallbackFunc result = new TSBPDFCallbackFunc();
    FOnDecryptStream.fpcDeepCopy(result);
    return result;
  }

  public TSBPDFProgressEvent getOnProgress()
  {
    TSBPDFProgressEvent result = new TSBPDFProgressEvent();
    FOnProgress.fpcDeepCopy(result);
    return result;
  }

  public boolean getPromptReassemble()
  {
    boolean result;
    result = FPromptReassemble;
    return result;
  }

  public TElPDFArray getRoot()
  {
    TElPDFArray result;
    result = fRoot;
    return result;
  }

  /**
   * Unwraps a reference or indirect object to its inner object, then returns the index of the
   * first root reference whose indirect object holds that same instance, or -1. Matching is by
   * identity, not by content. A reference with no loaded object is compared as it is.
   */
  public final int getRootObjectIndex(TElPDFObject Obj)
  {
    int result;
    TElPDFRef r;
    TElPDFIndirect i;
    result = -1;
    if ((Obj instanceof TElPDFRef) && (((TElPDFRef)(Obj)).getObj() != null)) {
      r = (TElPDFRef)(Obj);
      i = r.getObj();
      Obj = i.getObj();
    } 
    else if (Obj instanceof TElPDFIndirect) {
      i = (TElPDFIndirect)(Obj);
      Obj = i.getObj();
    } 
    
    {
      int stop = (int)(TElPDFFile.this.getRoot().getCount() - 1);
      int i2 = -1;
      if (stop >= 0) {
        do {
          i2++;
          if ((TElPDFFile.this.getRoot().getItem(i2) instanceof TElPDFRef) && 
          (((TElPDFRef)(TElPDFFile.this.getRoot().getItem(i2))).getObj() != null) && 
          (((TElPDFRef)(TElPDFFile.this.getRoot().getItem(i2))).getObj().getObj() == Obj)) {
            result = i2;
            break;
          } 
        } 
        while (stop > i2);
      } 
    }
    return result;
  }

  public boolean getSkipObjLoadingFromObjStream()
  {
    boolean result;
    result = FSkipObjLoadingFromObjStream;
    return result;
  }

  public boolean getSplitHybridReferenceSection()
  {
    boolean result;
    result = FSplitHybridReferenceSection;
    return result;
  }

  public TElStream getStream()
  {
    TElStream result;
    result = fStream;
    return result;
  }

  public TElPDFDictionary getTrailer()
  {
    TElPDFDictionary result;
    result = fTrailer;
    return result;
  }

  public int getVersion()
  {
    int result;
    result = fVersion;
    return result;
  }

  public final TElPDFXrefEntry getXRefEntry(int ObjN, int GenN)
  {
    TElPDFXrefEntry result;
    int i;
    result = null;
    i = FXrefs.find(ObjN, GenN);
    if (i >= 0) {
      result = FXrefs.getXRef(i);
    } 
    return result;
  }

  public boolean getXRefStreamsUsed()
  {
    boolean result;
    result = FXRefStreamsUsed;
    return result;
  }

  /**
   * True when Encrypt is a reference with a loaded object or a direct dictionary. A reference
   * whose object is not loaded gives false. The trailer must be non-null.
   */
  public final boolean isEncrypted()
  {
    boolean result;
    TElPDFObject EncO;
    // find the encryption dictionary
    EncO = fTrailer.getItemByName("Encrypt");
    result = (EncO != null) && 
    ((EncO instanceof TElPDFRef) && 
    (((TElPDFRef)(EncO)).getObj() != null)) ||
    ((EncO instanceof TElPDFDictionary))
    ;
    return result;
  }

  /**
   * Reads the version and cross-references from the start of the stream. A missing trailer leads
   * to an xref rebuild from the stream instead of a failure, while errors raised by readCrossRefs
   * itself propagate.
   */
  public void load()
  {
    LoadNestedVars nestedVars = new LoadNestedVars();
    nestedVars.$self = this;
    fStream.setPosition(0);
    nestedVars.$self.FPromptReassemble = false;
    nestedVars.$self.FXRefStreamsUsed = false;
    nestedVars.$self.FContainsObjectStreams = false;
    nestedVars.$self.FSkipObjLoadingFromObjStream = false;
    TElPDFFile.readDocumentVersion(nestedVars, fStream);
    TElPDFFile.readCrossRefs(nestedVars, nestedVars.$self.fStream); 
    try {
      if (nestedVars.$self.fTrailer == null) {
        throw new EElPDFError(720910, "Bad document trailer");
      } 
    } catch (Exception e) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "PKI", "SBPDFCore", "TElPDFFile", "Load", e); } 
   // bad Trailer;
      nestedVars.$self.rebuildXRef(nestedVars.$self.fStream);
    }
    nestedVars.$self.fStream.setPosition(0);
    // Root objects are read afresh, dropping any left from an earlier load.
    if (nestedVars.$self.fRoot.getCount() > 0) {
      nestedVars.$self.fRoot.clear();
    } 
    
    nestedVars.$self.readRootObjs();
    // Runs last because it needs both the xref entries and the root objects.
    nestedVars.$self.extractXRefStmObject();
  }

  /**
   * Loads indirect object ObjN GenN. Returns null when no xref entry matches, when the offset lies
   * outside the stream, or when the object sits in an object stream while
   * FSkipObjLoadingFromObjStream is set.
   */
  public final TElPDFIndirect loadObjByRef(TElStream F, int ObjN, int GenN)
  {
    TElPDFIndirect result;
    int i;
    long pos;
    long oldpos;
    TElPDFObject o;
    try {
      result = null;
      i = FXrefs.find(ObjN, GenN);
      if (i >= 0) {
        // A non-zero entry type means the object is stored inside an object stream.
        if (FXrefs.getXRef(i).FEntryType.fpcOrdinal() != 0) {
          if (!FSkipObjLoadingFromObjStream) {
            result = loadObjFromObjStream(ObjN, FXrefs.getXRef(i).FStreamObj, FXrefs.getXRef(i).FStreamIndex);
          } 
        } 
        else {
          pos = FXrefs.getXRef(i).Ofs;
          if (((pos > 0) && (SBStreams.streamSize(F) > pos))) {
            // The caller's stream position is restored after the read.
            oldpos = F.getPosition();
            F.setPosition(pos);
            o = read1Obj(F);
            if (!(o instanceof TElPDFReal) || !((TElPDFReal)(o)).getIsInt()) {
              throw new EElPDFParseError(720908, "Indirect object expected");
            } 
            // pos and i are reused here to hold the object and generation numbers read from the "N
            // G obj" header.
            pos = (int) ((TElPDFReal)(o)).getIntValue();
            o = read1Obj(F);
            if (!(o instanceof TElPDFReal) || !((TElPDFReal)(o)).getIsInt()) {
              throw new EElPDFParseError(720908, "Indirect object expected");
            } 
            i = (int) ((TElPDFReal)(o)).getIntValue();
            // A header that disagrees with the xref entry counts as a parse error, which can lead
            // to the rebuild below.
            if (ObjN != pos || GenN != i) {
              throw new EElPDFParseError(720918, "Possible error in Xref table: indirect expected %d:%d, got %d:%d", ObjN, GenN, (int)(pos), (int)(i));
            } 
            o = read1Obj(F);
            if (!(o instanceof TElPDFIndirect)) {
              throw new EElPDFParseError(720908, "Indirect object expected");
            } 
            result = (TElPDFIndirect)(o);
            result.fObjN = ObjN;
            result.fGenN = GenN;
            result.getObj().FParent = null;
            F.setPosition(oldpos);
          } 
        } 
      } 
    } catch (Exception e1) {
      if (SBBaseClasses.defaultExceptionHandler(e1, "")) {
        throw e1;
      }
      else if ((e1 instanceof EElPDFParseError) || (e1 instanceof EElPDFSilentError)) {
      // still have xrefs broken;
      // try to rebuild xrefs and load the object by rebuilt xref entries
        if (FXRefRebuilded) {
          // Once FXRefRebuilded is set, no further rebuild is tried and the error is rethrown.
          throw e1;
        } 
        // Rebuilds the xref from the stream and retries the lookup with the new entries.
        rebuildXRef(F);
        result = loadObjByRef(F, ObjN, GenN);
      } 
      else {
      // if non-parse error;
        throw e1;
      }
    }
    return result;
  }

}
