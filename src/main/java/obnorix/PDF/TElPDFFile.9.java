package obnorix.PDF;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElPDFFile extends DestructibleObject
{
	protected TSBBoolean FFreeTempStream = new TSBBoolean();
	
	protected TElStream fStream;
	protected ArrayList fTouched;
	/**
	 * cross-reference entries
	 */
	protected TElPDFXRefs FXrefs;
	/**
	 * trailer dictionary
	 */
	protected TElPDFDictionary fTrailer;
	/**
	 * references to the document's objects
	 */
	protected TElPDFArray fRoot;
	/**
	 * offset of last xref section
	 */
	protected int fLastXrefPos;
	/**
	 * file format version
	 */
	protected int fVersion;
	/**
	 * new-line sequence
	 */
	protected String FNewLine;
	/**
	 * how the document is assembled on save
	 */
	protected TPDFAssembleType fAssembleType;
	protected TElStream FTempStream;
	/**
	 * whether this document uses XRef streams
	 */
	protected boolean FXRefStreamsUsed;
	/**
	 * should this document split up hybrid structures into separate sections?
	 */
	protected boolean FSplitHybridReferenceSection;
	/**
	 * cross-ref stream object
	 */
	protected TElPDFObject FXRefStreamObj;
	/**
	 * xref table rebuilded
	 */
	protected boolean FXRefRebuilded;
	/**
	 * location of the hybrid xref section, if any
	 */
	protected int FLastHybridXrefPos;

	/**
	 * Reads the "N G obj" header at offset and returns null unless it is two numbers followed by
	 * an indirect object that wraps a stream.
	 */
	public final TElPDFXRef readCrossRefStream(TElStream stream, int offset)
	{
		TElPDFXRef result = null;
		long OldPos;
		int j;
		TElPDFObject o;
		// must be an int
		TElPDFObject gen;
		// must be an int
		TElPDFObject obj;
		// must be a stream
		result = null;
		
		OldPos = (int) stream.getPosition();
		j = offset;
		try 
		{
			// The caller's stream position is restored in the finally block even when parsing
			// throws.
			stream.setPosition(j);
			o = read1Obj(stream);
			gen = read1Obj(stream);
			obj = read1Obj(stream);
		}
		finally
		{
			stream.setPosition(OldPos);
		}
		
		if ((o instanceof TElPDFReal) && (gen instanceof TElPDFReal) && 
			(obj instanceof TElPDFIndirect) && (((TElPDFIndirect)obj).getObj() instanceof TElPDFStream))
		{
			((TElPDFIndirect)obj).fObjN = (int)(((TElPDFReal)o).getIntValue());
			((TElPDFIndirect)obj).fGenN = (int)(((TElPDFReal)gen).getIntValue());
			result = processCrossRefStream((TElPDFStream)((TElPDFIndirect)obj).getObj());
		}
		
		return result;
	}

	/**
	 * mode 1 reads an array body that must end with TPDFEndA; mode 2 reads a dictionary body that
	 * must end with TPDFEndD. A closing token of the wrong kind raises a parse error.
	 */
	public final void readObjs(TElStream stream, TElPDFArray array, int mode)
	{
		ObjReadState s = new ObjReadState();
		s.pendingKey = "";
		s.pendingKeyAfter = new byte[0];
		s.pendingNum1 = null;
		s.pendingNum2 = null;
		s.pendingCount = 0;
		s.pendingValue = false;
		
		s.array = array;
		s.mode = mode;
		s.count = 0;
		s.inValue = false;
		
		try
		{
			TElPDFObject pdfTmpObject = null;
			while (SBStreams.streamSize(stream) >= stream.getPosition())
			{
				pdfTmpObject = read1Obj(stream);
				if (pdfTmpObject == null)
					break;
				
				if ((pdfTmpObject instanceof TElPDFComment))
					continue;
				
				if ((pdfTmpObject instanceof TPDFEndA))
				{
					if (s.mode != 1)
						 throw new EElPDFParseError(720909, "Bad object");
					break;
				}

				if ((pdfTmpObject instanceof TPDFEndD)) 
				{
					if (s.mode != 2)
						throw new EElPDFParseError(720909, "Bad object");
					break;
				}
				
				// Up to two integers are held back because "N G R" and "N G obj" only become known
				// at the third token. Any other kind of token flushes them as plain numbers.
				if (!((pdfTmpObject instanceof TElPDFReal) && ((TElPDFReal)pdfTmpObject).getIsInt()) &&
					!(pdfTmpObject instanceof TElPDFIndirect) &&
					!(pdfTmpObject instanceof TElPDFRef))
					cleanUpNums(s);

				// In a dictionary, every key position must hold a name. Numbers still pending
				// belong to the previous value, so they are flushed first.
				if (s.mode == 2 && !s.inValue)
				{
					if (!(pdfTmpObject instanceof TElPDFName))
						throw new EElPDFParseError(720909, "Bad object");
					cleanUpNums(s);
					s.key = ((TElPDFName)pdfTmpObject).getName();
					s.keyAfter = pdfTmpObject.getAfter();
					s.inValue = true;
				}
				else if ((pdfTmpObject instanceof TElPDFReal) && ((TElPDFReal)pdfTmpObject).getIsInt())
				{
					// Sliding window over integers. For "1 2 3 0 R", 1 is added on reading 3 and 2
					// is added on reading 0, leaving num1=3 and num2=0 for the reference.
					switch((int) s.count) 
					{
						case 0:
							s.num1 = (TElPDFReal)pdfTmpObject;
							s.count++;
							break;
						case 1:
							s.num2 = (TElPDFReal)pdfTmpObject;
							s.count++;
							break;
						case 2:
							addObj(s, s.num1);
							s.num1 = s.num2;
							s.num2 = (TElPDFReal)pdfTmpObject;
							break;
					}
				}
				else if ((pdfTmpObject instanceof TElPDFIndirect))
				{
					// An indirect object or reference needs exactly two pending integers; anything
					// else is a parse error.
					if (s.count != 2)
						throw new EElPDFParseError(720902, "Invalid indirect object");
					((TElPDFIndirect)pdfTmpObject).setObjNumber((int)s.num1.getIntValue());
					((TElPDFIndirect)pdfTmpObject).setGenNumber((int)s.num2.getIntValue());
					s.count = 0;
					addObj(s, pdfTmpObject);
				}
				else if ((pdfTmpObject instanceof TElPDFRef))
				{
					if (s.count != 2)
						throw new EElPDFParseError(720900, "Invalid reference");
					((TElPDFRef)pdfTmpObject).setNumbers((int)s.num1.getIntValue(),
						(int)s.num2.getIntValue());
					s.count = 0;
					addObj(s, pdfTmpObject);
				}
				else
				{
					cleanUpNums(s);
					addObj(s, pdfTmpObject);
				}
			}

			// Trailing integers left at end of input are emitted as plain numbers.
			cleanUpNums(s);
		}
		finally
		{
			String[] sKey = new String[1];
			ArrayHelper.initStrings(sKey, 0);
			sKey[0] = s.key;
			SBUtils.releaseString(sKey);
			s.key = sKey[0];
			
			byte[][] bKeyAfter = new byte[1][];
			ArrayHelper.initByteArrays(bKeyAfter, 0);
			bKeyAfter[0] = s.keyAfter;
			SBUtils.releaseArray(bKeyAfter);
			s.keyAfter = bKeyAfter[0];
		}
	}

	/**
	 * Builds fRoot from the xref entries. The trailer must carry Root as a reference, or parsing
	 * fails before any entry is read.
	 */
	public final void readRootObjs()
	{
		RootReadState r = new RootReadState();
		r.owner = this;
		
		TElPDFDictionary trailer = this.fTrailer;
		if (trailer == null)
			throw new EElPDFParseError(720910, "Bad document trailer");
		
		TElPDFObject rootItem = trailer.getItemByName("Root");
		if (rootItem == null || !(rootItem instanceof TElPDFRef))
			throw new EElPDFParseError(720910, "Bad document trailer");
		
		if (!r.owner.doProgress(0))
			throw new EElPDFError(720901, "Operation was interrupted by user");
		
		// first pass: entries of every type except 1, which are added after verification
		int last = r.owner.FXrefs.getCount() - 1;
		// First pass, reported as 0..50 percent. Type 1 entries are deferred until verifyRefObjs
		// has run, and other entries with offset <= 0 are skipped.
		for (int i = 0; i <= last; i++)
		{
			TElPDFXrefEntry xRef = r.owner.FXrefs.getXRef(i);
			if (xRef.FEntryType.fpcOrdinal() != 1)
			{
				if (xRef.Ofs <= 0)
					continue;
				
				TElPDFRef ref = new TElPDFRef(r.owner);
				ref.FFile = r.owner;
				ref.fObjN = xRef.ObjN;
				ref.fGenN = xRef.GenN;
				ref.refresh();
				r.owner.fRoot.add(ref);
			}
			
			// The loop body only runs when the count is at least 1, so this division never divides
			// by zero.
			if (!r.owner.doProgress(i * 50 / r.owner.FXrefs.getCount()))
				throw new EElPDFError(720901, "Operation was interrupted by user");
		}
		
		verifyRefObjs(r, r.owner.fStream);
		
		// second pass: entries of type 1
		last = r.owner.FXrefs.getCount() - 1;
		// Second pass, reported as 50..100 percent.
		for (int i = 0; i <= last; i++)
		{
			TElPDFXrefEntry xRef = r.owner.FXrefs.getXRef(i);
			if (xRef.FEntryType.fpcOrdinal() == 1)
			{
				TElPDFRef ref = new TElPDFRef(r.owner);
				ref.FFile = r.owner;
				ref.fObjN = xRef.ObjN;
				ref.fGenN = xRef.GenN;
				ref.refresh();
				r.owner.fRoot.add(ref);
			}
			
			if (!r.owner.doProgress(i * 50 / r.owner.FXrefs.getCount() + 50))
				throw new EElPDFError(720901, "Operation was interrupted by user");
		}
		
		r.owner.doProgress(100);
	}

	public void save()
	{
		SaveState d = new SaveState();
		byte[] buf = new byte[0];
		
		d.owner = this;
		
		byte[] fileHeader;

		FLastHybridXrefPos = 0;
		
		String s1;
		String s2;
		String[] sNewLine = new String[1];
		
		fileHeader = SBUtils.createByteArrayConst(AnsiString.fromUnicode("%\u00e2\u00e3\u00cf\u00d3"));

		if (!d.owner.doProgress(0))
			throw new EElPDFError(720901, "Operation was interrupted by user");

		switch (d.owner.fAssembleType.fpcOrdinal())
		{
		// Incremental save: touched objects and a new xref section are appended after the existing
		// bytes, which stay in place.
		case 0:
			{
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[1], false, true);
				// Reads the last existing byte and writes a CR when cndNeol accepts it. This
				// assumes the stream is not empty.
				d.owner.fStream.setPosition(SBStreams.streamSize(d.owner.fStream) - 1);

				byte[][] bufRef = new byte[1][];
				ArrayHelper.initByteArrays(bufRef, 0);
				bufRef[0] = buf;
				SBStreams.streamRead(d.owner.fStream, bufRef, 0, 1);
				buf = bufRef[0];
				if (SBPDFCore.cndNeol((byte)(buf[0] & 0xFF)))
					SBStreams.streamWrite(d.owner.fStream, SBConstants.CRByteArray);

				byte[][] bufRelease = new byte[1][];
				ArrayHelper.initByteArrays(bufRelease, 0);
				bufRelease[0] = buf;
				SBUtils.releaseArray(bufRelease);

				d.owner.fStream.setPosition(SBStreams.streamSize(d.owner.fStream));
				SBStreams.streamWrite(d.owner.fStream, d.owner.pdf_eol());

				ArrayList newXRef = new ArrayList();

				try
				{
					for (int i = 0; i <= d.owner.fTouched.getCount() - 1; i++)
					{
						TElPDFXrefEntry entry = (TElPDFXrefEntry)d.owner.fTouched.getItem(i);
						// Every touched entry must have a matching reference in fRoot, or the save
						// fails partway through the append.
						TElPDFRef ref = ((TElPDFRefSortedArray)d.owner.fRoot).find(entry.ObjN, entry.GenN);

						if (ref == null)
							throw new EElPDFError(720904, "Invalid object or generation number");

						if (entry.Ofs > 0)
							ref.getObj().refresh();

						entry.ObjN = ref.getObj().getObjNumber();
						entry.GenN = ref.getObj().getGenNumber();

						// Only entries with a positive offset get a new body and a new offset.
						// Zero-offset entries go into the section without any object data.
						if (entry.Ofs > 0)
						{
							entry.Ofs = d.owner.fStream.getPosition();
							
							ref.getObj().FOffset = d.owner.fStream.getPosition();

							ref.getObj().write(d.owner.fStream);
							
							ref.getObj().FSize = (d.owner.fStream.getPosition() - ref.getObj().FOffset);
							byte[] pArp = ref.getObj().getAfter();
							if (pArp != null && pArp.length > 0)
								SBStreams.streamWrite(d.owner.fStream, ref.getObj().getAfter());
							else
								SBStreams.streamWrite(d.owner.fStream, d.owner.pdf_eol());
						}

						newXRef.append(entry);

						if (!d.owner.doProgress((int)(i * 100 / d.owner.fTouched.getCount())))
							throw new EElPDFError(720901, "Operation was interrupted by user");
					}

					TElPDFReal pr = new TElPDFReal(d.owner);
					pr.setIntValue(d.owner.fLastXrefPos);
					pr.setBetween(SBUtils.bytesOfString(AnsiString.fromUnicode(" ")));
					// Prev links the new section to the previous xref, so older objects stay
					// reachable.
					d.owner.fTrailer.setItemByName("Prev", pr);

					d.owner.fTrailer.refresh();

					if (d.owner.FXRefStreamsUsed)
					{
						d.owner.writeXrefStream(d.owner.fStream, newXRef, false);
					}
					else
					{
						// The file used an xref stream, but this save writes a table. A hybrid
						// section is written: the stream first, then a table whose XRefStm points
						// at it.
						if ((d.owner.FXRefStreamObj != null) || (d.owner.getTrailer().getItemByName("XRefStm") instanceof TElPDFReal))
						{
							d.owner.getTrailer().removeItemByName("XRefStm");

							long xrefstreamofs = d.owner.fStream.getPosition();

							int xref_max = d.owner.writeXrefStream(d.owner.fStream, newXRef, true);
							d.owner.getTrailer().addInt("Size", xref_max + 1, true);

							long xrefofs = d.owner.fStream.getPosition();

							TElPDFXrefEntry xref_streamsect = new TElPDFXrefEntry(d.owner);

							// Generation 0xFFFF with offset 0 lists the xref stream's object
							// number as a free entry in the classic table.
							xref_streamsect.ObjN = xref_max;
							xref_streamsect.GenN = 0xFFFF;
							xref_streamsect.Ofs = 0;

							d.owner.fTouched.append(xref_streamsect);
							newXRef.append(xref_streamsect);

							d.owner.writeXrefTable(d.owner.fStream, newXRef, false, !d.owner.FSplitHybridReferenceSection);

							d.owner.getTrailer().addInt("XRefStm", xrefstreamofs, true);
							d.owner.getTrailer().addInt("Prev", xrefofs, true);

							newXRef.clear();

							// When splitting, the position after the hybrid table is kept. The
							// following call writes a table from an empty list whose Prev points
							// at that hybrid table.
							if (d.owner.FSplitHybridReferenceSection)
							{
								d.owner.FLastHybridXrefPos = (int)(SBStreams.streamPosition(d.owner.fStream));
							}
						}

						d.owner.writeXrefTable(d.owner.fStream, newXRef, false, false);
					}

					newXRef.clear();

					d.owner.doProgress(100);
				}
				finally
				{
					Object[] listRef = {newXRef};
					SBUtils.freeAndNil(listRef);
					newXRef = (ArrayList) listRef[0];
				}
			}
			break;
			
		// Full rewrite into a temporary stream. The result is copied over fStream only after the
		// xref table has been written.
		case 1:
			{
				TElStream fo = createTemporaryStream(d);
				if (fo != null)
				{
					// The free flag is read before FTempStream is cleared. Only this local value
					// decides whether fo is freed.
					boolean freeTempStream = TSBBoolean.assign(d.owner.FFreeTempStream);
					
					d.owner.FTempStream = null;
					try
					{
						fo.setPosition(0);

						int stubVer = 2;

						if (d.owner.fVersion > 0)
						{
							int minorVer;

							// fVersion 170 gives "%PDF-1.7" (70, then 7 because it ends in 0); 105
							// gives "%PDF-1.5".
							minorVer = d.owner.fVersion % 100;
							if ((d.owner.fVersion % 10) == 0)
								minorVer = minorVer / 10;

							String[] header = new String[1];
							ArrayHelper.initStrings(header, 0);
							header[0] = "";
							String[] parts = new String[5];
							ArrayHelper.initStrings(parts, 0);
							parts[0] = "%PDF-";
							parts[1] = SBStrUtils.intToStr(d.owner.fVersion / 100);
							parts[2] = ".";
							parts[3] = SBStrUtils.intToStr(minorVer);
							parts[4] = d.owner.FNewLine;
							ArrayHelper.concatStrings(header, parts);
							s2 = header[0];

							byte[] s2Bytes = SBUtils.bytesOfString(s2);
							SBStreams.streamWrite(fo, s2Bytes);
							byte[][] s2BytesRef = new byte[1][];
							ArrayHelper.initByteArrays(s2BytesRef, 0);
							s2BytesRef[0] = s2Bytes;
							SBUtils.releaseArray(s2BytesRef);
						}
						else if (!d.owner.FXRefStreamsUsed)
						{
							ArrayHelper.initStrings(sNewLine, 0);
							sNewLine[0] = "";
							ArrayHelper.concatTo("%PDF-1.4", d.owner.FNewLine, sNewLine);
							s1 = sNewLine[0];
							
							byte[] s1Bytes = SBUtils.bytesOfString(s1);
							SBStreams.streamWrite(fo, s1Bytes);
							byte[][] s1BytesRef = new byte[1][];
							ArrayHelper.initByteArrays(s1BytesRef, 0);
							s1BytesRef[0] = s1Bytes;
							SBUtils.releaseArray(s1BytesRef);
						}
						else
						{
							ArrayHelper.initStrings(sNewLine, 0);
							sNewLine[0] = "";
							ArrayHelper.concatTo("%PDF-1.5", d.owner.FNewLine, sNewLine);
							s1 = sNewLine[0];
							
							byte[] s1Bytes = SBUtils.bytesOfString(s1);
							SBStreams.streamWrite(fo, s1Bytes);
							byte[][] s1BytesRef = new byte[1][];
							ArrayHelper.initByteArrays(s1BytesRef, 0);
							s1BytesRef[0] = s1Bytes;
							SBUtils.releaseArray(s1BytesRef);
						}

						// All objects are loaded before fStream is overwritten. Loading stops once
						// a load sets FXRefRebuilded.
						if (!d.owner.FXRefRebuilded)
						{
							for (int i = 0; i <= d.owner.fRoot.getCount() - 1; i++)
							{
								((TElPDFRef)d.owner.fRoot.getItem(i)).loadObj();
								if (d.owner.FXRefRebuilded)
									break;
							}
						}

						// The rewrite emits only a classic table, so an inherited XRefStm would
						// point at nothing.
						if (d.owner.getTrailer().getItemByName("XRefStm") instanceof TElPDFReal)
							d.owner.getTrailer().removeItemByName("XRefStm");
						
						SBStreams.streamWrite(fo, fileHeader);
						
						byte[] eolBytes = SBUtils.bytesOfString(d.owner.FNewLine);
						SBStreams.streamWrite(fo, eolBytes);
						byte[][] eolBytesRef = new byte[1][];
						ArrayHelper.initByteArrays(eolBytesRef, 0);
						eolBytesRef[0] = eolBytes;
						SBUtils.releaseArray(eolBytesRef);
						
						ArrayList newXRef = new ArrayList();
						try
						{
							// A non-reference item in fRoot returns at once. stubVer stays 2, so
							// fStream is left untouched.
							for (int i = 0; i <= d.owner.fRoot.getCount() - 1; i++)
							{
								// a non-reference item aborts the save without writing anything back
								if (!(d.owner.fRoot.getItem(i) instanceof TElPDFRef))
									return;

								TElPDFRef rf = (TElPDFRef)d.owner.fRoot.getItem(i);
								if (rf.getObj() != null)
								{
									boolean skip = false;
									// A touched entry with offset 0 drops the object from the
									// rewritten file. A matching entry with a nonzero offset keeps
									// it.
									for (int j = 0; j <= d.owner.fTouched.getCount() - 1; j++)
										if (rf.getObj().getObjNumber() == ((TElPDFXrefEntry)d.owner.fTouched.getItem(j)).ObjN
											&& rf.getObj().getGenNumber() == ((TElPDFXrefEntry)d.owner.fTouched.getItem(j)).GenN)
											if (((TElPDFXrefEntry)d.owner.fTouched.getItem(j)).Ofs == 0)
											{
												skip = true;
												break;
											}
											else
											{
												skip = false;
												break;
											}
									
									if (skip) 
										continue;

									TElPDFXrefEntry xe = new TElPDFXrefEntry(d.owner.fRoot.FFile);
									rf.getObj().refresh();
									xe.ObjN = rf.getObj().getObjNumber();
									xe.GenN = rf.getObj().getGenNumber();
									xe.Ofs = fo.getPosition();
									xe.FEntryType = TPDFXrefEntryType.etGeneric;

									rf.getObj().FOffset = fo.getPosition();
									
									rf.getObj().write(fo);

									rf.getObj().FSize = fo.getPosition() - rf.getObj().FOffset;
									byte[] pArp = rf.getObj().getAfter();
									if (pArp != null && pArp.length > 0)
										SBStreams.streamWrite(fo, rf.getObj().getAfter());
									else
										SBStreams.streamWrite(fo, d.owner.pdf_eol());

									newXRef.append(xe);

									if (!d.owner.doProgress((int)(i * 100 / d.owner.fRoot.getCount())))
										throw new EElPDFError(720901, "Operation was interrupted by user");
								}
							}

							d.owner.writeXrefTable(fo, newXRef, true, false);

							newXRef.clear();

							// Reached only after the table was written, which marks the temporary
							// content as complete.
							stubVer = 0;
						}
						finally
						{
							Object[] listRef = {newXRef};
							SBUtils.freeAndNil(listRef);
							newXRef = (ArrayList) listRef[0];
						}

						if (stubVer == 0)
						{
							// fo is truncated at the current write position, then fStream is
							// resized to fo's size and overwritten from offset 0.
							SBStreams.streamSetSize(fo, fo.getPosition());
							SBStreams.streamSetSize(d.owner.fStream, SBStreams.streamSize(fo));

							SBStreams.streamSetPosition(d.owner.fStream, 0);
							SBStreams.copyStream(fo, d.owner.fStream, 0, SBStreams.streamSize(fo), true);
						}
					}
					finally
					{
						if (freeTempStream)
						{
							Object[] streamRef = {fo};
							SBUtils.freeAndNil(streamRef);
							fo = (TElStream) streamRef[0];
						}
					}
				}
			}
			break;
		}
	}
}
