/*
 * Parses a PDF document held in a stream into cross-reference entries, a root array of object
 * references and a trailer. It writes the document back either by appending changed objects with a
 * new cross-reference section, or by rewriting every object into a temporary stream. Loading runs
 * readDocumentVersion, then readCrossRefs, which scans back from the end for %%EOF and follows
 * Prev links, falling back to the linear scan of rebuildXRef, and then readRootObjs. read1Obj is
 * the tokenizer every reader calls; it keeps one byte of lookahead in PdfReadState.c and leaves
 * the stream at the first byte it did not use. Decompressed data gathers in FZlibOutputBuf through
 * handleZlibOutput, and parsing irregularities set FPromptReassemble.
 */
package obnorix.PDF;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import java.util.Collections;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

/**
 * Reads a PDF's cross-reference sections from fStream into FXrefs, keeping the newest trailer and
 * the position of the last section.
 *
 * Static parsing and saving steps for a PDF file. Each one works on a state object that holds the
 * stream, the current byte in o.c and the owning file.
 *
 * Holds the parsed state of one PDF document: its source stream, cross-reference entries, root
 * array of object references and trailer. Objects listed in FOwnedObjects are freed by
 * destroyOwnedObjects.
 *
 * PDF document manager class.
 */
public class TElPDFFile extends DestructibleObject {

	/**
	 * Handler that createTemporaryStream asks for the stream a full reassembly is written into;
	 * setOnCreateTemporaryStream copies a caller's value into this existing object rather than
	 * replacing it.
	 */
	protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
	/**
	 * True when save must free the temporary stream after use. It is set from the handler's
	 * FreeOnClose, or to true when createTemporaryStream falls back to its own memory stream.
	 */
	protected TSBBoolean FFreeTempStream = new TSBBoolean();
	/**
	 * Called by doProgress with a position from 0 to 100; a handler result of true counts as a
	 * request to cancel.
	 */
	protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
	/**
	 * Within this class it is only stored, copied out by getOnDecryptStream and reset by clear.
	 */
	protected TSBPDFCallbackFunc FOnDecryptStream = new TSBPDFCallbackFunc();

	/**
	 * Objects freed by destroyOwnedObjects. rebuildXRef notes the count before scanning and treats
	 * every item beyond it as an object created by that scan when it looks for cross-reference
	 * streams.
	 */
	protected ArrayList FOwnedObjects;

	/**
	 * Source document: every loader reads from it, and save either appends to it or replaces its
	 * whole content.
	 */
	protected TElStream fStream;
	/**
	 * cross-reference entries
	 */
	protected TElPDFXRefs FXrefs;

	/**
	 * references to the document's objects
	 */
	protected TElPDFArray fRoot;
	/**
	 * Cross-reference entries for changed objects. An appending save writes only these; a full
	 * reassembly leaves out any root object whose entry here has offset 0.
	 */
	protected ArrayList fTouched;

	/**
	 * trailer dictionary
	 */
	protected TElPDFDictionary fTrailer;

	/**
	 * how the document is assembled on save
	 */
	protected TPDFAssembleType fAssembleType;
	/**
	 * Set whenever parsing meets a layout it had to tolerate, such as a missing header, a BOM, an
	 * odd line end in an xref table or a missing endobj. It is also set when rebuildXRef succeeds
	 * and when setVersion changes the version.
	 */
	protected boolean FPromptReassemble;
	/**
	 * xref table rebuilded
	 */
	protected boolean FXRefRebuilded;

	/**
	 * whether this document uses XRef streams
	 */
	protected boolean FXRefStreamsUsed;
	/**
	 * cross-ref stream object
	 */
	protected TElPDFObject FXRefStreamObj;

	/**
	 * new-line sequence
	 */
	protected String FNewLine;

	/**
	 * Growing buffer that handleZlibOutput appends to during decompression; processCrossRefStream
	 * and loadObjFromObjStream reset it first and then parse it as the decoded data.
	 */
	protected byte[] FZlibOutputBuf;

	/**
	 * Stream obtained by createTemporaryStream; save moves it into a local variable and clears
	 * this field before writing.
	 */
	protected TElStream FTempStream;

	/**
	 * Set by processCrossRefStream when any entry points into an object stream.
	 */
	protected boolean FContainsObjectStreams;
	/**
	 * When true, loadObjByRef returns null for entries stored in object streams instead of
	 * decoding those streams.
	 */
	protected boolean FSkipObjLoadingFromObjStream;
	/**
	 * should this document split up hybrid structures into separate sections?
	 */
	protected boolean FSplitHybridReferenceSection;
	/**
	 * offset of last xref section
	 */
	protected int fLastXrefPos;
	/**
	 * location of the hybrid xref section, if any
	 */
	protected int FLastHybridXrefPos;
	/**
	 * file format version
	 */
	protected int fVersion;

	/**
	 * Leaves every field at its Java default; only the stream constructor creates the lists, the
	 * cross-reference table and the root array that the other methods rely on.
	 */
	public TElPDFFile() {}

	/**
	 * Decompression callback: appends size bytes from buffer to FZlibOutputBuf and always asks for
	 * more. For example, a 10-byte buffer that receives a 4-byte chunk grows to 14 bytes, with the
	 * chunk copied to indexes 10 to 13.
	 */
	public final boolean handleZlibOutput(byte[] buffer, int size, DestructibleObject param) {
		// A null buffer counts as empty, so the first chunk lands at index 0.
		int oldLength = FZlibOutputBuf != null ? FZlibOutputBuf.length : 0;
		FZlibOutputBuf = (byte[])ArrayHelper.
				setLength(FZlibOutputBuf, new byte[oldLength + size], false, true);
		SBBufferUtils.sbMove(buffer, 0, FZlibOutputBuf, oldLength, size);
		return true;
	}

	/**
	 * Rebuilds over the whole stream, using the stream size as the scan limit.
	 */
	public final void rebuildXRef(TElStream stream) {
		rebuildXRef(stream, SBStreams.streamSize(stream));
	}

	/**
	 * Sets up an empty document over aStream without reading it; load does the parsing.
	 */
	public TElPDFFile(TElStream aStream) {
		FOwnedObjects = new ArrayList();

		fStream = aStream;

		FXrefs = new TElPDFXRefs(this);
		// The root must be a TElPDFRefSortedArray, because findObj, loadObjFromObjStream and save
		// cast it to that type to look up references.
		TElPDFRefSortedArray rootArray = new TElPDFRefSortedArray(this);
		fRoot = rootArray;
		rootArray.FFile = this;
		rootArray.sp_after = new byte[0];

		fTouched = new ArrayList();
		fTrailer = null;

		fAssembleType = TPDFAssembleType.atAppendChanges;
		FPromptReassemble = false;
		FXRefRebuilded = false;
		FXRefStreamsUsed = false;
		FXRefStreamObj = null;
		FNewLine = "\n";
		FZlibOutputBuf = new byte[0];
		FTempStream = null;
		// Writes false into the existing holder instead of replacing it; clear and
		// createTemporaryStream update the same object.
		TSBBoolean.assign(false).fpcDeepCopy(FFreeTempStream);

		FContainsObjectStreams = false;
		FSkipObjLoadingFromObjStream = false;
		FSplitHybridReferenceSection = false;
		fLastXrefPos = 0;
		FLastHybridXrefPos = 0;
		fVersion = 0;
	}

	/**
	 * Nine-byte pattern filled by the static initializer and matched byte by byte in
	 * searchForEndStream.
	 */
	static byte[] sEndStream;

	/**
	 * Recovers cross-references by reading the file from its start as a flat sequence of objects.
	 * Each indirect object that follows two numbers becomes an entry at the offset of the first
	 * number, and cross-reference streams found on the way are decoded afterwards. Returns false
	 * when the end found by searchForEOFOffset lies beyond filePos. On success the root array is
	 * reread, and FXRefRebuilded records that a repair took place.
	 */
	public final boolean rebuildXRef(TElStream stream, long filePos) {
		PdfCoreRebuildXRefFrame nestedVars = new PdfCoreRebuildXRefFrame();
		TElPDFObject cmd = null;
		TElPDFObject cmdPrev = null;
		TElPDFObject obj = null;
		int i;
		long xPrevPrev = 0;
		long xPrev = 0;
		long pos = 0;
		long posPrev = 0;
		long endPos;
		int d = 0;
		byte[] b = new byte[0];
		int ownedItemsCount;

		boolean result = false;

		try {
			// LastPosition bounds both the end-of-file search and, through searchForPdfStart, the
			// header search.
			nestedVars.LastPosition = filePos;
			nestedVars.f = stream;

			// Entries gathered by readCrossRefs are dropped, so only what this scan finds remains.
			if (FXrefs.getCount() > 0) {
				clearXrefs();
			}

			// Objects appended to FOwnedObjects from here on are the ones this scan creates.
			ownedItemsCount = FOwnedObjects.getCount();
			// endPos is just past the nearest %%EOF line before filePos, or the stream size when
			// there is none; the first loop stops there.
			endPos = searchForEOFOffset(nestedVars.f,
					nestedVars.LastPosition, 0);

			// An end lying beyond the requested limit means this range cannot be rebuilt.
			if (nestedVars.LastPosition < endPos) {
				return result;
			}

			// Scanning always starts at offset 0; pos tracks the start of the object about to be
			// read.
			nestedVars.f.setPosition(0);

			try {
				while (!(endPos <= pos)) {
					try {
						// cmdPrev, cmd and obj form a window over the last three objects. An
						// indirect object is preceded by its object and generation numbers, each
						// read as a separate TElPDFReal.
						obj = read1Obj(nestedVars.f);

					} catch (Exception ee) {
						// Errors that the shared handler marks as fatal are rethrown unchanged;
						// all others go to recovery.
						if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
							throw ee;
						}
						// first time - try to find the beginning of PDF
						// structures
						if (pos == 0) {
							// Junk before the header is skipped by jumping to the first %PDF, and
							// the loop then retries from there.
							pos = searchForPdfStart(nestedVars);
							if (pos >= 0) {
								nestedVars.f.setPosition(pos);
								continue;
							} else {
								throw ee;
							}
						}

						/*
						 *
						 * may be a BROKEN PDF file, let's try to restore it
						 * anyhow
						 *
						 * first of all - check if a startXRef string is here,
						 * try to read out and process XRef trailer
						 */

						d = (int)(nestedVars.f.getPosition() - pos - 1);
						// b receives the bytes from the start of the failing object up to just
						// before the current position, to test whether the failure happened at a
						// startxref keyword.
						b = (byte[])ArrayHelper.setLength(b, new byte[d], false, true);
						nestedVars.f.setPosition(pos);
						byte[][] readBuf = {b};
						SBStreams.streamRead(nestedVars.f, readBuf);
						b = readBuf[0];

						// At a startxref that follows an indirect object or a comment, the entry
						// just added for that object is dropped. The object at xPrevPrev, the
						// start of its object number, is then read as a cross-reference stream
						// instead.
						if (SBBufferUtils.compareMem(b, SBPDFCore.PDF_CONST_ARR_STARTXREF)
								&& ((obj instanceof TElPDFIndirect) || (obj instanceof TElPDFComment))) {
							/*
							 * ok, startXRef is here, we found an object of
							 * some kind (posibly - a comment), so let's read
							 * the XRef and process it's dictionary
							 */
							// remove the last 'xref'
							FXrefs.removeXRef(FXrefs.getCount() - 1);
							FXRefStreamsUsed = true;
							// readCrossRefStream rereads the object at that offset and adds its
							// entries; the result becomes FXRefStreamObj.
							obj = readCrossRefStream(nestedVars.f, (int) xPrevPrev);

							FXRefStreamObj = obj;

							// An existing trailer is kept; otherwise the trailer of this stream
							// section is used.
							if (fTrailer == null) {
								fTrailer = ((TElPDFXRef) obj).fTrailer;
							}
						} else {
							// Otherwise the scan is retried with its limit at the start of the
							// failing object. When that succeeds this call returns at once; when
							// it fails, the original error propagates.
							if (rebuildXRef(nestedVars.f, pos)) {
								return result;
							}
							throw ee;
						}
					}

					// insert a new xref into list
					if (cmdPrev instanceof TElPDFReal && cmd instanceof TElPDFReal
							&& (obj instanceof TElPDFIndirect)) {
						// Example: "12 0 obj" at offset 500 leaves cmdPrev as 12, starting at
						// xPrev 500, and cmd as 0, so entry 12/0 is added at offset 500.
						FXrefs.addXRef((int) ((TElPDFReal) cmdPrev).getIntValue(), (int) ((TElPDFReal) cmd).getIntValue(),
								xPrev, false, true);
					}

					// shift all the positions for the next iteration
					xPrevPrev = xPrev;
					// The three start positions shift along with the objects, so xPrev stays the
					// start of cmdPrev.
					xPrev = posPrev;
					posPrev = pos;
					pos = nestedVars.f.getPosition();

					cmdPrev = cmd;
					cmd = obj;
				}
			} finally {
				// b is released even when the scan throws.
				byte[][] b1 = {b};
				SBUtils.releaseArray(b1);
				b = b1[0];
			}

			// trailer processing
			if ((fTrailer == null && (obj instanceof TElPDFXRef))) {
				// When the scan ended on a table section and no trailer is known yet, that
				// section's trailer is used.
				fTrailer = ((TElPDFXRef) obj).fTrailer;
			}

			// read the remaining objects up to the end of the stream
			while (SBStreams.streamSize(nestedVars.f) > pos) {
				// Objects after endPos, up to the end of the stream, are still read and registered
				// the same way; a parse error here simply ends the scan.
				try {
					obj = read1Obj(nestedVars.f);

					// insert a new xref into list
					if (cmdPrev instanceof TElPDFReal 
							&& cmd instanceof TElPDFReal 
							&& (obj instanceof TElPDFIndirect)) {
						FXrefs.addXRef((int) ((TElPDFReal) cmdPrev).getIntValue(), (int) ((TElPDFReal) cmd).getIntValue(),
								xPrev, false, true);
					}
				} catch (Exception ee) {
					if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
						throw ee;
					}
					// Unlike the first loop, this one tries no recovery.
					break;
				}

				// shift all the positions for the next iteration
				xPrev = posPrev;
				posPrev = pos;
				pos = nestedVars.f.getPosition();

				cmdPrev = cmd;
				cmd = obj;
			}

			// process the cross-reference streams among the newly read objects, last first
			for(
			i = FOwnedObjects.getCount() - 1; i >= ownedItemsCount; i--)
			{
				// Walks backwards over only the objects created by this rebuild; owned items that
				// are not PDF objects are skipped.
				if (!(FOwnedObjects.getItem(i) instanceof TElPDFObject)) { 
					continue;
				}
				TElPDFObject item = (TElPDFObject) FOwnedObjects.getItem(i); 

				// Only streams whose dictionary Type is XRef are decoded; their entries are added
				// to FXrefs.
				if ((item instanceof TElPDFStream) && 
						((TElPDFStream) item).getDict() != null
						&& SBPDFCore.getNameObjectFromDictionary(((TElPDFStream) item).getDict(), "Type", "", false).equals("XRef")) {
					try {
						processCrossRefStream((TElPDFStream)item);
					} catch (Exception ee) {
						// A broken cross-reference stream is skipped unless the shared handler
						// marks the error as fatal.
						if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
							throw ee;
						}
					}
				}
			}
			// A rebuilt document is flagged for reassembly; FXRefRebuilded also stops loadObjByRef
			// from rebuilding a second time.
			FPromptReassemble = true;
			FXRefRebuilded = true;
			// A root array that was already built is refilled from the new entries; an empty one
			// is left for load to fill.
			if (fRoot.getCount() > 0) {
				fRoot.clear();
				readRootObjs();
			}
			result = true;
		} catch (Throwable undeclared) {
			// rethrow passes checked exceptions through unchanged without this method declaring
			// them.
			throw rethrow(undeclared);
		}
		return result;
	}

	static {
		// Fills the nine bytes of sEndStream from the packed literal.
		ArrayHelper.fillBytes(9, "\u656e\u6473\u7472\u6561\u6d00",
				sEndStream = new byte[9]);
		fpc_init_typed_consts_helper();
	}

	/**
	 * Empty hook, called once from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper() {
	}


	/**
	 * Works in three stages. It finds the %%EOF marker by scanning back from the end, parses the
	 * startxref offset on the line before it, then follows the chain of sections through Prev,
	 * reading tables line by line and streams through readCrossRefStream. A bad table, or no
	 * entries at all, ends in rebuildXRef. Early returns skip that rebuild check; when no trailer
	 * was read, load rebuilds afterwards.
	 */
	public static final void readCrossRefs(final PdfCoreLoadFrame vars, final TElStream stream) {
		try {
			long fileSize, buffPos, newPos, eofPos, fileOffset, oldOffset, sz, fStartPos;
			long linePos, nextPos, lineEnd;
			byte[] buff = SBUtils.emptyArray();
			byte[] textBuff = SBUtils.emptyArray();
			String text = "";
			long[] visitedOffsets;
			// Backward scans read the file in windows of at most this many bytes.
			final int buffSize = 1024;
			long prev;
			boolean promptReassemble = false;
			boolean throwBadRef = false;

			fileSize = SBStreams.streamSize(stream);
			// Files shorter than the window are read whole.
			if (fileSize > buffSize) {
				fileSize = buffSize;
			}

			// fStartPos is the file offset of buff[0]; it moves back each time the window slides.
			stream.setPosition(SBStreams.streamSize(stream) - fileSize);
			fStartPos = stream.getPosition();
			buff = (byte[]) ArrayHelper.resizeArray(buff, new byte[(int) fileSize], false, true);
			textBuff = new byte[0];
			visitedOffsets = new long[0];
			try {
				byte[][] buff_r = { buff };
				SBStreams.streamRead(stream, buff_r);
				buff = buff_r[0];

				buffPos = fileSize - 1;
				// scan backwards from the end of the file for the %%EOF marker
				for (;;) {
					buff_r = new byte[][] { buff };
					long[] pos_r = { buffPos };
					// findCrBack returns the line break found by scanning back from buffPos, and
					// sets newPos to where the next backward scan starts.
					fileOffset = SBPDFCore.findCrBack(buff_r, pos_r);
					buff = buff_r[0];
					newPos = pos_r[0];
					// A break within two bytes of the scan point only ends the line being stepped
					// over, such as a trailing CR LF, so one more step back reaches the start of
					// the last line.
					if ((buffPos - fileOffset) <= 2) {
						buff_r = new byte[][] { buff };
						pos_r = new long[] { newPos };
						fileOffset = SBPDFCore.findCrBack(buff_r, pos_r);
						buff = buff_r[0];
						newPos = pos_r[0];
					}
					// Only lines that begin at least 64 bytes into the window are examined; a line
					// nearer the window start may be cut off, so the window slides back instead.
					if (fileOffset >= 64) {

						textBuff = new byte[0];
						final long[] offset_r = { fileOffset };
						// skipUntil moves past the line break to the start of the line and
						// skipWhile moves to its end, giving the line in fileOffset..oldOffset.
						SBPDFCore.skipUntil(buff, offset_r, new fcnd(
								SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
						fileOffset = offset_r[0];

						final long[] offset_r2 = { fileOffset };
						SBPDFCore.skipWhile(buff, offset_r2, new fcnd(
								SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
						oldOffset = offset_r2[0];

						sz = oldOffset - fileOffset;

						textBuff = SBStrUtils.sbCopy(buff, (int) fileOffset, (int) sz);
						final byte[][] textBuff_r = { textBuff };
						SBPDFUtils.trimArray(textBuff_r);
						textBuff = textBuff_r[0];

						// A truncated marker such as %%EO or %% is accepted as well.
						if (SBBufferUtils.compareMem(textBuff, SBUtils
								.bytesOfString("%%EOF"))
								|| SBBufferUtils.compareMem(textBuff, SBUtils
										.bytesOfString("%%EO"))
								|| SBBufferUtils.compareMem(textBuff, SBUtils
										.bytesOfString("%%"))) {
							break;
						}
					} else {
						// The window already reaches into the first 64 bytes of the file, so there
						// is nowhere left to slide and no marker has been found.
						if (fStartPos <= 64) {
							return;
						}
						// Example: with buffPos 200 and a break at 40, buffPos becomes 42 and the
						// window moves back 1023 - 42 = 981 bytes. The byte that sat at index 42
						// then sits at index 1023, where the scan resumes.
						if (buffPos > 128) {
							if (fileOffset < 0) {
								buffPos = 0;
							} else {
								buffPos = fileOffset + 2;
							}
						}
						newPos = buffSize - 1;
						sz = (buffSize - 1) - buffPos;
						// The slide never goes past the start of the file.
						if (sz >= fStartPos) {
							sz = fStartPos;
						}
						fStartPos -= sz;
						stream.setPosition(fStartPos);
						buff_r = new byte[][] { buff };
						SBStreams.streamRead(stream, buff_r);
						buff = buff_r[0];
					}
					// The scan point has reached the start of the buffer.
					if (newPos <= 0) {
						break;
					}
					buffPos = newPos;
				}

				// the line before the marker holds the offset of the last cross-reference section
				buff_r = new byte[][] { buff };
				// From the marker line, one more step back gives the line that holds the startxref
				// offset.
				fileOffset = SBPDFCore.findCrBack(buff_r, new long[] { newPos });
				buff = buff_r[0];
				if (fileOffset < 0) {
					return;
				}

				oldOffset = fileOffset;
				final long[] offset_r3 = { oldOffset };
				SBPDFCore.skipUntil(buff, offset_r3, new fcnd(
						SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
				oldOffset = offset_r3[0];

				final long[] offset_r4 = { oldOffset };
				SBPDFCore.skipWhile(buff, offset_r4, new fcnd(
						SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
				eofPos = offset_r4[0];

				textBuff = SBStrUtils.sbCopy(buff, (int) oldOffset, (int) (eofPos - oldOffset));
				text = SBStrUtils.stringTrim(SBUtils.stringOfBytes(textBuff));
				// The line is normally the bare offset; for a line such as "startxref 1234", the
				// digits after the last space give 1234.
				fileOffset = SBStrUtils.strToIntDef(text, -1);
				if (fileOffset < 0) {
					oldOffset = SBStrUtils.stringLastIndexOf(text,
							(char) 0x20);
					if (oldOffset >= 1) {
						oldOffset++;
						eofPos = SBStrUtils.strToIntDef(SBStrUtils
								.stringSubstring(text, (int) oldOffset), -1);
						fileOffset = eofPos;
					}
				}
				final String[] text_r = { text };
				SBUtils.releaseString(text_r);
				text = text_r[0];

				// Saved even when negative; an appending save writes it as the trailer's Prev.
				vars.owner.fLastXrefPos = (int) fileOffset;
				if (fileOffset < 0) {
					return;
				}

				// follow the chain of cross-reference sections through their Prev entries
				for (;;) {
					try {
						// Every visited section offset is kept, for the empty-subsection check and
						// for cycle detection.
						visitedOffsets = (long[]) ArrayHelper.resizeArray(visitedOffsets,
								new long[visitedOffsets.length + 1], false, true);
						visitedOffsets[visitedOffsets.length - 1] = fileOffset;
						stream.setPosition(fileOffset);

						TElPDFObject obj = vars.owner.read1Obj(stream);

						// A number here starts the "n g obj" header of a cross-reference stream,
						// which readCrossRefStream rereads from the same offset.
						if (obj instanceof TElPDFReal) {
							vars.owner.FXRefStreamsUsed = true;
							obj = vars.owner.readCrossRefStream(
									stream, (int) fileOffset);
							vars.owner.FXRefStreamObj = obj;

						}

						// Errors thrown inside this loop are caught below and, unless fatal, end
						// the chain with a rebuild.
						if ((obj == null)
								|| !(obj instanceof TElPDFXRef)) {
							throw new EElPDFError(720915,
									"Unsupported document version");
						}

						TElPDFXRef xref = (TElPDFXRef) obj;
						// For a table, the data is the raw text that readXref collected from the
						// xref keyword through the end-of-file line.
						buff = xref.getData();
						// The first section visited is the one that startxref names, so its
						// trailer is the document's trailer.
						if (vars.owner.fTrailer == null) {
							vars.owner.fTrailer = xref.fTrailer;
						}

						// Without Prev, the chain ends after this section; a Prev that is not an
						// integer ends reading at once.
						fileOffset = -1;
						obj = xref.fTrailer.getItemByName("Prev");
						if (obj != null) {
							if ((obj instanceof TElPDFReal)
									&& (((TElPDFReal) obj).getIsInt())) {
								fileOffset = ((TElPDFReal) obj).getIntValue();
							} else {
								return;
							}
						}

						// Stream sections were already entered by processCrossRefStream, so only
						// tables are parsed here.
						if (!xref.FStreamUsed) {
							final long[] oldOffset_r = { 0 };
							buff_r = new byte[][] { buff };
							// The first token of the text must be the xref keyword; anything else
							// counts as a bad table.
							lineEnd = SBPDFCore.findCrOrSp(buff_r, oldOffset_r);
							buff = buff_r[0];
							linePos = oldOffset_r[0];

							textBuff = SBStrUtils.sbCopy(buff, 0, (int) (lineEnd + 1));
							byte[][] textBuff_r = { textBuff };
							SBPDFUtils.trimArray(textBuff_r);
							textBuff = textBuff_r[0];
							if (SBBufferUtils.compareMem(textBuff,
									SBUtils.bytesOfString("xref"))) {
								// Entry count before this section, used to tell whether its
								// earlier subsections added entries.
								int count = vars.owner.FXrefs.getCount();

								subsections:
								while (true) {
									buff_r = new byte[][] { buff };
									final long[] pos_r = { linePos };
									// findCr gives the last byte of the line at linePos and sets
									// nextPos to the start of the following line.
									lineEnd = SBPDFCore.findCr(buff_r, pos_r);
									buff = buff_r[0];
									nextPos = pos_r[0];

									textBuff = SBStrUtils.sbCopy(buff,
											(int) linePos, (int) (lineEnd - linePos + 1));
									textBuff_r = new byte[][] { textBuff };
									SBPDFUtils.trimArray(textBuff_r);
									textBuff = textBuff_r[0];
									if (textBuff == null || textBuff.length == 0) {
										linePos = nextPos;
										continue;
									}
									// Reaching the trailer line ends the subsections.
									if (SBStrUtils.stringIndexOf(SBUtils
											.stringOfBytes(textBuff), "trailer") >= 1) {
										break;
									}
									text = SBUtils.stringOfBytes(textBuff);
									// A subsection header reads "first count"; with 1-based
									// indexes, the first number is the text before the first
									// space.
									int index = SBStrUtils
											.stringIndexOf(text, (char) 0x20);

									if (index < 1) {
										vars.owner.clearXrefs();
										throwBadRef = true;
										break;
									}

									String cs1 = SBStrUtils
											.stringTrim(SBStrUtils
													.stringSubstring(text,
															1,
															(index - 1)));
									int i = SBStrUtils.strToIntDef(cs1, -1);
									if (i < 0) {
										vars.owner.clearXrefs();
										throwBadRef = true;
										break;
									}

									index++;
									cs1 = SBStrUtils.stringTrim(SBStrUtils
											.stringSubstring(text, index));
									// j is the entry count; a part after the space that does not
									// parse counts as -1.
									int j = SBStrUtils.strToIntDef(cs1, -1);

									long c;
									// An empty or invalid count is accepted only if a %%EOF line
									// is found before this section. The search looks 16 bytes back
									// first, then back to the offset of the Prev section.
									// Otherwise the whole table is dropped and rebuilt.
									if (j <= 0) {
										prev = visitedOffsets[visitedOffsets.length - 1];
										c = vars.owner
												.searchForEOFOffset(
														stream, prev,
														prev - 16);
										if (visitedOffsets[visitedOffsets.length - 1] < c) {
											if (fileOffset <= 0) {
												vars.owner.clearXrefs();
												throwBadRef = true;
												break;
											}

											c = vars.owner
													.searchForEOFOffset(
															stream,
															visitedOffsets[visitedOffsets.length - 1],
															fileOffset);
											if (visitedOffsets[visitedOffsets.length - 1] >= c) {
												vars.owner.clearXrefs();
												throwBadRef = true;
												break;
											}
										} else if (visitedOffsets.length == 1) {
											// In the newest section, an empty subsection together
											// with an XRefStm number in the trailer marks a hybrid
											// file whose reference sections are split.
											if ((vars.owner.fTrailer != null)
													&& (vars.owner.fTrailer
															.getItemByName(
																	"XRefStm") instanceof TElPDFReal)) {
												/**
												 * this file might use
												 * the so-called hybrid
												 * reference section
												 **/
												vars.owner.FSplitHybridReferenceSection = true;
											}
										}
									}
									// In the oldest section (the one without Prev), any subsection
									// after the first flags reassembly.
									if (vars.owner.FXrefs.getCount() > count
											&& fileOffset == -1) {
										promptReassemble = true;
									}

									// k is the object number of the next entry; the loop reads
									// count entries, starting from the number in the header.
									int k = i;
									while ((i + j) > k) {
										buff_r = new byte[][] { buff };
										final long[] pos_r2 = { nextPos };
										lineEnd = SBPDFCore.findCr(buff_r, pos_r2);
										buff = buff_r[0];
										linePos = pos_r2[0];

										textBuff = SBStrUtils.sbCopy(
												buff,
												(int) nextPos,
												(int) (lineEnd - nextPos + 1));
										// A blank line is skipped without counting as an entry,
										// and it clears the reassembly flag gathered so far.
										if (textBuff == null
												|| textBuff.length == 0) {
											nextPos = linePos;
											promptReassemble = false;
											continue;
										}

										// Entries are 18 bytes, such as "0000000123 00000 n"; one
										// that reaches 18 bytes only after trimming is accepted
										// but flagged.
										if ((textBuff == null)
												|| (textBuff.length != 18)) {
											textBuff_r = new byte[][] { textBuff };
											SBPDFUtils.trimArray(textBuff_r);
											textBuff = textBuff_r[0];
											if ((textBuff == null)
													|| (textBuff.length != 18)) {
												throw new EElPDFError(
														720916, "Bad cross-reference entry");
											}

											promptReassemble = true;
										}

										// A standard entry ends with CR LF. Example: entry bytes
										// at 100 to 117, CR at 118, LF at 119 and the next line at
										// 120 give 120 - 117 = 3; any other line end flags
										// reassembly.
										if ((linePos - lineEnd) != 3
												|| ((buff[(int) (linePos - 2)] & 0xFF) != 0xD)
												|| ((buff[(int) (linePos - 1)] & 0xFF) != 0xA)) {
											promptReassemble = true;
										}

										boolean used = false;
										boolean known = true;
										// The last byte is n for an object in use or f for a free
										// one; any other letter skips the entry but still uses up
										// its object number.
										switch (textBuff[17] & 0xFF) {
										case 110:
											used = true;
											break;

										case 102:
											used = false;
											break;

										default:
											known = false;
											break;
										}
										if (known) {
											// The offset comes from bytes 0 to 9 and the
											// generation from bytes 11 to 15.
											long off = SBStrUtils.strToInt64Def(
													SBStrUtils.stringTrim(SBUtils
															.stringOfBytes(
																	textBuff,
																	0, 10)),
													-1);

											index = SBStrUtils
													.strToIntDef(
															SBStrUtils.stringTrim(SBUtils
																	.stringOfBytes(
																			textBuff,
																			11,
																			5)),
															-1);

											// A bad number drops every entry gathered so far, and
											// reading goes on from the line after this entry,
											// which is read as a subsection header.
											if ((index < 0) || (off < 0)) {
												vars.owner.clearXrefs();
												continue subsections;
											}

											// Free entries are stored with offset 0.
											if (used) {
												c = off;
											} else {
												c = 0;
											}

											vars.owner.FXrefs.addXRef(k,
													index, c, false, false);
										}

										k++;
										nextPos = linePos;
									}
									linePos = nextPos;
								}
							} else {
								throwBadRef = true;
							}
						}

						// An XRefStm number in the trailer, as in hybrid files, also loads that
						// cross-reference stream from the document stream.
						if (xref.fTrailer != null) {
							long c = SBPDFCore.getIntObjectFromDictionary(
									xref.fTrailer, "XRefStm", 0, false);
							if (c > 0) {
								vars.owner.readCrossRefStream(vars.owner.fStream, (int) c);
							}
						}

						// A missing Prev, a Prev of 0 or a bad table ends the chain.
						if (throwBadRef || (fileOffset <= 0)) {
							break;
						}
						// A Prev that points back at a visited section is a cycle; the error
						// thrown here is caught below and leads to a rebuild.
						for (int i = 0, j = visitedOffsets.length - 1; i <= j; i++) {
							if (visitedOffsets[i] == fileOffset) {
								throw new EElPDFError(720917,
										"Cycle previous cross-reference");
							}
						}
					} catch (IndexOutOfBoundsException e) {
						// Table text shorter than the parser expects shows up as an index error,
						// and also leads to a rebuild.
						throwBadRef = true;
						break;
					} catch (Exception E2) {
						if (SBBaseClasses.defaultExceptionHandler(E2, "")) {
							throw E2;
						}
						throwBadRef = true;
						break;
					}
				}
			} finally {
				// Buffers are released even when reading fails.
				final byte[][] buffRelease = { buff };
				SBUtils.releaseArray(buffRelease);
				final byte[][] textBuffRelease = { textBuff };
				SBUtils.releaseArray(textBuffRelease);
				final long[][] offsetsRelease = { visitedOffsets };
				SBUtils.releaseArray(offsetsRelease);
				final String[] textRelease = { text };
				SBUtils.releaseString(textRelease);
			}

			// Falls back to the linear scan when the chain could not be read or produced no
			// entries.
			if (throwBadRef || (vars.owner.FXrefs.getCount() == 0)) {
				vars.owner.rebuildXRef(stream);
			}
			if (promptReassemble) {
				vars.owner.FPromptReassemble = true;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Reads the header comment and sets fVersion to the major number times 100 plus the minor
	 * number, scaled to two digits when it has only one: "%PDF-1.4" gives 140 and "%PDF-1.12"
	 * gives 112. A missing or malformed header, or a second line that is not a binary comment,
	 * only sets FPromptReassemble.
	 */
	public static final void readDocumentVersion(PdfCoreLoadFrame state, TElStream f) {
		String s = "";
		f.setPosition(0);
		state.owner.fVersion = 0;
		TElPDFObject o = null;
		try
		{
			o = state.owner.read1Obj(f);
		}
		catch (Exception e)
		{
			// A failed read leaves o null, which the next check treats as a missing header.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
		}
		try
		{
			if (!(o instanceof TElPDFComment))
			{
				state.owner.FPromptReassemble = true;
				return;
			}
			s = SBStrUtils.stringTrim(SBUtils.stringOfBytes(((TElPDFComment)o).getComment()));
			if (SBStrUtils.stringStartsWith(s, "PDF-"))
			{
				// Indexes are 1-based: "PDF-1.4" keeps "1.4", and the dot is found at position 2.
				s = SBStrUtils.stringSubstring(s, 5);
				int i = SBStrUtils.stringIndexOf(s, '.');
				if (i >= 1)
				{
					try
					{
						// An empty minor part leaves the minor number at 0.
						if ((s == null ? 0 : s.length()) > i)
							state.owner.fVersion = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, i+1));
						if (state.owner.fVersion < 10)
							state.owner.fVersion *= 10;
						state.owner.fVersion += 100*SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, 1, i-1));
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
						state.owner.fVersion = 0;
						state.owner.FPromptReassemble = true;
					}
				}
				else
				{
					// With no dot, "PDF-2" gives 200.
					state.owner.fVersion = 100*SBStrUtils.strToIntDef(s, 0);
				}
				o = null;
				try
				{
					o = state.owner.read1Obj(f);
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
					state.owner.FPromptReassemble = true;
				}
				// The second object must be a comment of at least four bytes.
				if (o instanceof TElPDFComment)
				{
					byte[] b = ((TElPDFComment)o).getComment();
					if (b == null || b.length < 4)
						state.owner.FPromptReassemble = true;
					// the marker comment may hold only bytes >= 0x80 apart from line breaks
					for (int i1 = 0, stop2 = (b != null ? b.length : 0) - 1; i1 <= stop2; i1++)
					{
						if ((b[i1] & 0xff) < 0x80 && (b[i1] & 0xff) != 0x0a && (b[i1] & 0xff) != 0x0d)
						{
							state.owner.FPromptReassemble = true;
							break;
						}
					}
					// The comment bytes are released once checked.
					byte[][] b1 = new byte[1][];
					ArrayHelper.initByteArrays(b1, 0);
					b1[0] = b;
					SBUtils.releaseArray(b1);
				}
				else
					state.owner.FPromptReassemble = true;
			}
			else
				state.owner.FPromptReassemble = true;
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
	 * Reads len bytes of a cross-reference stream field as a big-endian unsigned number and
	 * advances p[0]. A zero width yields def, and widths 5 to 8 go through readFieldInt64 and must
	 * fit an int. Example: bytes 01 02 with len 2 give 258.
	 */
	public static final int readField(PdfCoreProcessCrossRefStreamFrame state, byte[] a, int[] p, int len, int def) {
		int i = 0;
		// The data length is checked before the width, so missing data is reported first.
		if ((a != null ? a.length : 0) - p[0] < len)
			throw new EElPDFError(720907, "Invalid cross-reference stream data");
		if (len > 4 && len <= 8)
		{
			// Fields wider than 4 bytes are read as 64-bit values that must still fit into an int
			int[] ofs = new int[1];
			ofs[0] = p[0];
			long offs64 = readFieldInt64(state, a, ofs, len, def);
			p[0] = ofs[0];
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
					// Shifts in one byte at a time, highest byte first.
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

	/**
	 * Same as readField for widths up to 8 bytes, with the result kept as a long.
	 */
	public static final long readFieldInt64(PdfCoreProcessCrossRefStreamFrame state, byte[] a, int[] p, int len, long def) {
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
	 * Reads a literal string whose opening parenthesis is in state.c and returns it with both
	 * parentheses. Nesting is counted, a backslash shields the next byte, and the closing
	 * parenthesis at depth one ends the string, so "(a(b)c)" is returned whole. An unbalanced
	 * string, or one that swallowed ">>" and "endobj", is read once more from its start, this time
	 * ending at any line break that is followed by a complete object.
	 */
	public static final byte[] getString(PdfReadState state) {
		byte[] s = {};
		// ps is one past the opening parenthesis, the point a retry restarts from.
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
					// The byte after a backslash is copied without being interpreted.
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
							case 41:
								// pc reaches 1 at the opening parenthesis; the matching close
								// brings it down to 0.
								if (pc > 1)
									pc--;
								else
								{
									commit = true;
									pc--;
								}
								break;
						}
					// Only on the retry: at each line break, the reader looks ahead for an object.
					if (trying_nonintrusive && (((state.c[0] & 0xff) == 0x0a || (state.c[0] & 0xff) == 0x0d)))
					{
						ps = state.f.getPosition();
						getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
						boolean wa = false;
						if (!state.eof)
						{
							// With G_PDFUnterminatedStringWorkaround set, the look-ahead read
							// starts at the first non-space byte, which is held in state.c;
							// without it, the read starts one byte later.
							if (SBPDFCore.G_PDFUnterminatedStringWorkaround)
								state.f.setPosition(state.f.getPosition() - 1);
							wa = true;
							try
							{
								// wa stays true when nothing could be read after the break or the
								// read failed, which means the string goes on.
								wa = state.owner.read1Obj(state.f) == null;
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, ""))
									throw e;
							}
						}
						// Restores the stream so that the line break is back in state.c.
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
								// Each parenthesis still open gets a closing one, so the returned
								// string is balanced.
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
						// Matches count only within the first l bytes, the part of s actually
						// filled.
						int p1 = SBStrUtils.sbPos(SBUtils.bytesOfString(">>"), s, 0);
						if (p1 >= 0 && p1 < l)
						{
							int p2 = SBStrUtils.sbPos(SBUtils.bytesOfString("endobj"), s, p1);
							// endobj must lie wholly within the filled part.
							retry = p2 >= 0 && p2 < l - 5;
						}
					}
					if (retry)
					{
						// Goes back to the opening parenthesis, whose offset is ps - 1.
						state.f.setPosition(ps - 1);
						readNextChar(state);
						s = new byte[0];
						trying_nonintrusive = true;
						continue;
					}
				}
				// Success needs a close at depth one, no pending backslash and no open
				// parentheses.
				if (commit && nca && pc <= 0)
				{
					// Only the l filled bytes are returned.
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

	/**
	 * Consumes bytes while cnd accepts the byte in state.c, and returns the bytes it kept. With v
	 * false nothing is kept; with vlc set, only bytes that vlc accepts are kept. The first
	 * rejected byte stays in state.c, already read from the stream.
	 */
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

	/**
	 * pre is the whitespace after "[". readObjs reads items until "]"; the byte after the bracket
	 * is then read into state.c, and the whitespace from there on becomes the array's trailing
	 * part.
	 */
	public static final TElPDFArray readArray(PdfReadState state, byte[] pre) {
		TElPDFArray a = new TElPDFArray(state.owner);
		a.setBefore(pre);
		// Mode 1 tells readObjs to expect "]" as the end.
		state.owner.readObjs(state.f, a, 1);
		if (readNextChar(state))
		{
			a.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
		}
		a.setRender(true);
		return a;
	}

	/**
	 * Accepts the byte-order marks EF BB BF, FE FF and FF FE, where b is the first byte; anything
	 * else is an unexpected character.
	 */
	public static final void readBOM(PdfReadState state, byte b) {
		// Offsets from 0xEF: 0 stands for 0xEF, 15 for 0xFE and 16 for 0xFF.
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

	/**
	 * Dictionary counterpart of readArray: mode 2 makes readObjs pair names with values and stop
	 * at ">>".
	 */
	public static final TElPDFDictionary readDict(PdfReadState state, byte[] pre) {
		TElPDFDictionary d = new TElPDFDictionary(state.owner);
		d.setBefore(pre);
		state.owner.readObjs(state.f, d, 2);
		if (readNextChar(state))
		{
			d.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
		}
		d.setRender(true);
		return d;
	}

	/**
	 * Reads one byte into state.c[0] and sets state.eof when none is left; the return value always
	 * equals !state.eof.
	 */
	public static final boolean readNextChar(PdfReadState state) {
		boolean __result = false;
		// At or past the end of the stream, no read is attempted.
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

	/**
	 * Builds a stream object after the stream keyword, with state.c on the first byte after that
	 * keyword. The data is not loaded: FStreamOffset and FStreamSize locate it in state.f, FData
	 * keeps "stream" plus its line end, and FEndData keeps the line end plus the terminator. When
	 * Length is missing or wrong, searchForEndStream finds where the data ends.
	 */
	public final static TElPDFStream readStream(PdfReadState state, TElPDFDictionary dict) {
	
		byte[] before = new byte[0]; 
		byte[] buf = new byte[0]; 
		byte[] terminator = new byte[0]; 
		TElPDFStream result = null;
		TElPDFObject lengthObj;
		boolean isRefDirect;
		long streamLength;
		int actualSize;
		int beforeSize;
		long pos;
		long dataPos;
		boolean relen;
		result = new TElPDFStream(state.owner);
		
		if (state.eof) {
			throw new EElPDFParseError(720911, "Unexpected EOF");
		}
		
		// before collects at most a CR and an LF, so two bytes are enough; spaces between the
		// keyword and the line end are skipped first.
		before = (byte[])ArrayHelper.resize(before, new byte[2], false, true);
		try {
			/* Searching for 'before' data (probably EOL) */
			while ((!state.eof) && ((int)(state.c[0] & 0xff) == 32)) {
				readNextChar(state);
			}
			if (state.eof) {
				throw new EElPDFParseError(720911, "Unexpected EOF");
			}
			beforeSize = 0;
			if ((int)(state.c[0] & 0xff) == 13) { 
				{
					byte[][]  ref0 = new byte[1][];
					ArrayHelper.initElements(ref0, 0);
					ref0[0] = before;
					beforeSize = SBPDFCore.addB(ref0, beforeSize,(byte)((int)(state.c[0] & 0xff))); 
					before = ref0[0];
				}
				readNextChar(state);
			}
			if (state.eof) {
				throw new EElPDFParseError(720911, "Unexpected EOF");
			}
			if ((int)(state.c[0] & 0xff) == 10) {
				{
					byte[][]  ref1 = new byte[1][];
					ArrayHelper.initElements(ref1, 0);
					ref1[0] = before;
					beforeSize = SBPDFCore.addB(ref1, beforeSize,(byte)((int)(state.c[0] & 0xff))); 
					before = ref1[0];
				}
				readNextChar(state);
			}
			// Trimmed to the line end actually found: 0, 1 or 2 bytes.
			before = (byte[])ArrayHelper.resize(before, new byte[beforeSize], false, true);
			/* Reading stream size; isRefDirect is set when no Length value is available */
			isRefDirect = true;
			// A Length given as a reference is resolved through loadObjByRef; if that resolves to
			// nothing, the length counts as unknown rather than invalid.
			lengthObj = dict.getItemByName("Length");
			if (lengthObj instanceof TElPDFRef) {
				TElPDFIndirect ind = null;
				ind = state.owner.loadObjByRef(state.f,
					((TElPDFRef)lengthObj).getObjNumber(), ((TElPDFRef)lengthObj).getGenNumber());
				if (ind != null) {
					isRefDirect = false;
					lengthObj = ind.getObj();
				}
			}
			else if (lengthObj != null) {
				isRefDirect = false;
			}
			// A Length that is present but not an integer is rejected.
			if (!((lengthObj instanceof TElPDFReal) && (((TElPDFReal)lengthObj).getIsInt())) && !isRefDirect) {
				throw new EElPDFParseError(720914,"Illegal stream dictionary");
			}
			buf = (byte[])ArrayHelper.resize(buf, new byte[before == null ? 6 : before.length + 6], false, true);
			int bufSize = 0;
			{
				byte[][]  ref2 = new byte[1][];
				ArrayHelper.initElements(ref2, 0);
				ref2[0] = buf;
				bufSize = SBPDFCore.addB(ref2, bufSize, SBUtils.bytesOfString("stream"));
				buf = ref2[0];
			}
			{
				byte[][]  ref3 = new byte[1][];
				ArrayHelper.initElements(ref3, 0);
				ref3[0] = buf;
				bufSize = SBPDFCore.addB(ref3, bufSize, before);
				buf = ref3[0];
			}
			// Example: "stream" followed by CR LF gives FData of 8 bytes.
			result.FData = SBBufferUtils.cloneArray(buf);
			result.FStreamLoaded = false;
			if (isRefDirect) {
				result.FStreamSize = 0;
			}
			else {
				result.FStreamSize = (long)(((TElPDFReal)lengthObj).getIntValue());
			}
			
			// The first data byte is already in state.c, so it sits one byte before the stream
			// position.
			result.FStreamOffset = (long)(state.f.getPosition() - 1);
			
			streamLength = SBStreams.streamSize(state.f);
			
			// A length that reaches the end of the file or beyond is ignored, and the data end is
			// searched for instead.
			if (state.f.getPosition() + result.FStreamSize >= streamLength) {
				/* length field points beyond the end of the file */
				buf = new byte[0];
				result.FStreamSize = 0;
				bufSize = 0;
				isRefDirect = true;
			}
			else {
				/* 
				1. By a final EOL marker 
				2. By a PDF terminator keyword 
				3. Relening 
				*/
				state.f.setPosition(result.FStreamOffset + result.FStreamSize);
				
				// Jumps to where Length says the data ends and reads what follows.
				buf = new byte[0];
				buf = (byte[])ArrayHelper.resize(buf, new byte[16], false, true);
				/* reading stream terminator */
				readNextChar(state);
				// The line end after the keyword becomes the stream's before part; the whitespace
				// after the data becomes CR2, defaulting to the document newline.
				result.setBefore(before);
				before = getWhile(state, new fcnd(SBPDFCore.class,"cndSps", new Class[]{byte.class}), true, null);
				if ((before == null) || ((int)(Object)(before.length) == 0)) {
					before = state.owner.pdf_eol();
				}
				result.setCR2(before);
				{
					byte[][]  ref4 = new byte[1][];
					ArrayHelper.initElements(ref4, 0);
					ref4[0] = buf;
					bufSize = SBPDFCore.addB(ref4, 0, before);
					buf = ref4[0];
				}
				// The next word should be endstream.
				terminator = getWhile(state, new fcnd(SBPDFCore.class,"cndNsps", new Class[]{byte.class}), true, null);
				{
					byte[][]  ref5 = new byte[1][];
					ArrayHelper.initElements(ref5, 0);
					ref5[0] = terminator;
					SBPDFUtils.trimArray(ref5);
					terminator = ref5[0];
				}
			}
			// Example: Length 100 with data at 1000 reads at 1100, and finding "\r\nendstream"
			// there confirms the length.
			relen = SBBufferUtils.compareMem(terminator, SBUtils.bytesOfString("endstream"));
			if (!relen) {
				/* Stream length field is wrong! :( */
				relen = SBBufferUtils.compareMem(terminator, SBUtils.bytesOfString("endobj"));
				// With endobj right after the data, endstream is looked for from 1000 bytes before
				// the declared end up to it, then over the whole declared range; if neither search
				// finds it, the declared length stands. Any other word widens the search to 1000
				// bytes past the declared end, then to the end of the file, and failing both is an
				// error.
				pos =  -1;
				if (relen) { 
					if (!isRefDirect) {
						/* Searching for endstream with a fixed range 
						'length' based */
						pos = searchForEndStream(state, result.FStreamOffset, result.FStreamSize - 1000, result.FStreamSize);
					}
					if (pos < 0) { 
						/* Extended search */
						pos = searchForEndStream(state, result.FStreamOffset, 0, result.FStreamSize);
					}
				}
				else {
					if (!isRefDirect) {
						/* Searching for endstream with near range 
						'length' based */
						pos = searchForEndStream(state, result.FStreamOffset, result.FStreamSize - 1000, result.FStreamSize + 1000);
					}
					if (pos < 0) { 
						/* Extended search */
						pos = searchForEndStream(state, result.FStreamOffset, 0, SBStreams.streamSize(state.f) - result.FStreamOffset - 10);
					}
					if (pos < 0) {
						throw new EElPDFParseError(720898, "Invalid stream data");
					}
				}
				// Only reached after endobj: the declared length is kept, and endstream is assumed
				// with the document newline on both sides.
				if (pos < 0) { 
					/* 'endstream' not found: default EOLs are assumed */
					dataPos = result.FStreamOffset + result.FStreamSize;
					state.f.setPosition(dataPos);
					buf = new byte[0];
					buf = (byte[])ArrayHelper.resize(buf, new byte[16], false, true);
					readNextChar(state);
					result.setBefore(state.owner.pdf_eol());
					result.setCR2(state.owner.pdf_eol());
					{
						byte[][]  ref6 = new byte[1][];
						ArrayHelper.initElements(ref6, 0);
						ref6[0] = buf;
						bufSize = SBPDFCore.addB(ref6, 0, state.owner.pdf_eol());
						buf = ref6[0];
					}
					terminator = SBUtils.bytesOfString("endstream");
				}
				else {
					/* searching for eol characters before 'endstream' */
					result.FStreamSize = pos;
					// The found length replaces Length; the line end and terminator are read again
					// from there and must now be endstream.
					dataPos = result.FStreamOffset + result.FStreamSize;
					state.f.setPosition(dataPos);
					buf = new byte[0];
					buf = (byte[])ArrayHelper.resize(buf, new byte[16], false, true);
					/* reading stream terminator */
					readNextChar(state);
					before = getWhile(state, new fcnd(SBPDFCore.class,"cndSps", new Class[]{byte.class}), true, null);
					if ((before == null) || ((int)(Object)(before.length) == 0)) {
						before = state.owner.pdf_eol(); 
					}
					result.setCR2(before);
					{
						byte[][]  ref9 = new byte[1][];
						ArrayHelper.initElements(ref9, 0);
						ref9[0] = buf;
						bufSize = SBPDFCore.addB(ref9, 0, before);
						buf = ref9[0];
					}
					terminator = getWhile(state, new fcnd(SBPDFCore.class,"cndNsps", new Class[]{byte.class}), true, null);
					{
						byte[][]  ref10 = new byte[1][];
						ArrayHelper.initElements(ref10, 0);
						ref10[0] = terminator;
						SBPDFUtils.trimArray(ref10);
						terminator = ref10[0];
					}
					relen = SBBufferUtils.compareMem(terminator, SBUtils.bytesOfString("endstream"));
					if (!relen) {
						throw new EElPDFParseError(720898, "Invalid stream data");
					}
				}
			}
			{
				byte[][]  ref13 = new byte[1][];
				ArrayHelper.initElements(ref13, 0);
				ref13[0] = buf;
				actualSize = SBPDFCore.addB(ref13, bufSize, terminator);
				buf = ref13[0];
			}
			// FEndData holds the line end before the terminator, followed by the terminator.
			result.FEndData = SBBufferUtils.cloneArray(buf, 0, (int)(Object)(actualSize));
			// Whitespace after endstream becomes the stream's after part.
			result.setAfter(getWhile(state, new fcnd(SBPDFCore.class,"cndSps", new Class[]{byte.class}), true, null));
			result.setDict(dict);
			dict.FParent = result;
			// The source stream is kept so that the data can be read later.
			result.svf = state.f;
			
			return result;
		}
		finally {
			{
				byte[][]  ref15 = new byte[1][];
				ArrayHelper.initElements(ref15, 0);
				ref15[0] = buf;
				SBUtils.releaseArray(ref15);
			}
			{
				byte[][]  ref16 = new byte[1][];
				ArrayHelper.initElements(ref16, 0);
				ref16[0] = terminator;
				SBUtils.releaseArray(ref16);
			}
			{
				byte[][]  ref14 = new byte[1][];
				ArrayHelper.initElements(ref14, 0);
				ref14[0] = before;
				SBUtils.releaseArray(ref14);
			}
		}
	}
  static byte[] endStreamMarker;
  /**
   * Reads a cross-reference section and collects its text as the result's data; the trailer
   * dictionary becomes the result's trailer. In table mode the xref keyword has just been read and
   * the subsections follow; otherwise the trailer keyword has just been read. Reading ends after
   * the line that follows startxref.
   */
  public static final TElPDFXRef readXref(PdfReadState o, boolean tableMode)
  {
    TElPDFXRef result;
    byte[] buf;
    byte[] wd;
    result = null;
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
        // Whitespace is kept byte for byte, so the data reproduces the original layout.
        r = SBPDFCore.addB(buf_ref0, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
        buf = buf_ref0[0];
        for (;;)
        {
          // A word that is not a number ends the subsections; it should be the trailer keyword.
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
          // The second number is the entry count; each entry is copied as a whole line plus the
          // whitespace after it, without being parsed.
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
        // A word other than trailer after the subsections means a malformed table.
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
      // Steps back so read1Obj starts at the byte held in o.c, the start of the trailer
      // dictionary.
      o.f.setPosition(o.f.getPosition() - 1);
      TElPDFObject xo = o.owner.read1Obj(o.f);
      if (xo == null)
        throw new EElPDFParseError(720901, "Invalid reference table");
      if (!(xo instanceof TElPDFDictionary))
        throw new EElPDFParseError(720901, "Invalid reference table");
      // Resyncs o.c with the stream, which read1Obj left at its first unused byte.
      readNextChar(o);
      byte[][] buf_ref11 = new byte[1][];
      ArrayHelper.boxAt(buf_ref11, 0);
      buf_ref11[0] = buf;
      // The dictionary's text and its trailing whitespace are appended.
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
      for (;;)
      {
        // Everything between the dictionary and startxref is skipped and left out of the data.
        getWhile(o, new fcnd(SBPDFCore.class, "cndSpsDelims", new Class[]{byte.class}), true, null);
        wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
        byte[][] wd_ref0 = new byte[1][];
        ArrayHelper.boxAt(wd_ref0, 0);
        wd_ref0[0] = wd;
        SBPDFUtils.trimArray(wd_ref0);
        wd = wd_ref0[0];
        // Stops at startxref or at the end of the stream.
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
      // The line after startxref holds the section offset.
      r = SBPDFCore.addB(buf_ref16, r, getWhile(o, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null));
      buf = buf_ref16[0];
      byte[][] buf_ref17 = new byte[1][];
      ArrayHelper.boxAt(buf_ref17, 0);
      buf_ref17[0] = buf;
      r = SBPDFCore.addB(buf_ref17, r, getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
      buf = buf_ref17[0];
      // beforeWd is one past the first byte of the last line, because that byte is already in o.c.
      long beforeWd = o.f.getPosition();
      wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null);
      if (SBBufferUtils.compareMem(wd, 0, SBUtils.bytesOfString("%%EOF"), 0, 5) && wd != null && wd.length > 5)
      {
        // keep only the "%%EOF" marker, the rest of the line is read again later
        o.f.setPosition(beforeWd + 5);
        byte[][] buf_ref18 = new byte[1][];
        ArrayHelper.boxAt(buf_ref18, 0);
        buf_ref18[0] = buf;
        // The data gets a clean "%%EOF\r\n" in place of the joined line; the position set just
        // before makes reading resume right after the marker once read1Obj steps back one byte.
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
      result = new TElPDFXRef(o.owner);
      result.setTrailer(((TElPDFDictionary)(TElPDFDictionary)xo));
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
   * end-of-line before the "endstream" marker, or is -1 if nothing matches. The search covers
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
    // Must equal the length of the "endstream" marker. Every index into it relies on this.
    endStreamMarkerSize = 9;
    if (offset < 0)
      offset = 0;
    if (((size < 0) || (oStart + size > SBStreams.streamSize(o.f))))
      limit = SBStreams.streamSize(o.f) - oStart;
    else
      limit = size;
    o.f.setPosition(oStart + offset);
    // limit becomes the number of bytes to scan from the start point.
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
        // On a mismatch part way through the pattern, matching restarts and the same byte is tried
        // as the first pattern byte.
        if ((curPatternPos > 0))
        {
          if ((o.c[0] & 255) != (sEndStream[curPatternPos] & 255))
            curPatternPos = 0;
        }
        if ((o.c[0] & 255) == (sEndStream[curPatternPos] & 255))
        {
          curPatternPos++;
          if (curPatternPos == endStreamMarkerSize)
          {
            // Example: with oStart 1000 and the keyword at 1050, the position after it is 1059 and
            // found is 50; an LF at 1049 and a CR at 1048 bring it down to 48. A lone CR before
            // the keyword stays counted in the length.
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
            if (!readNextChar(o))
              break;
            wd = getWhile(o, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null);
            wd = getWhile(o, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
            // A match counts only when endobj follows it; otherwise scanning goes on after the
            // words just read.
            if (SBBufferUtils.compareMem(wd, SBUtils.bytesOfString("endobj")))
            {
              result = found;
              break;
            }
            curPatternPos = 0;
          }
        }
        // i counts the bytes read since the start point.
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
   * Adds a parsed value to the container that readObjs is filling. It is appended to an array, or
   * stored in a dictionary under the pending key o.di, with the key's trailing whitespace as the
   * value's spacing. Storing a value makes the next dictionary item a key again.
   */
  public static final void addObj(PdfCoreReadObjsFrame o, TElPDFObject newObj)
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
   * Flushes integers held back in case they were the numbers of a reference. In an array, two held
   * integers are appended in order; in a dictionary, two mean a key with two values, which is an
   * error; a single one is added through addObj. Example: in "/K 5 /L", the 5 is stored under K
   * when /L arrives.
   */
  public static final void cleanUpNums(PdfCoreReadObjsFrame o)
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
   * Handles table entries that share an offset with another entry. It reads the "n g" header
   * actually found at that offset and removes from the root every reference whose entry names
   * different numbers. Example: entries 5 0 and 7 0 both at 1200, with "7 0 obj" there, drop the
   * reference to object 5.
   */
  public static final void verifyRefObjs(PdfCoreReadRootObjsFrame o, TElStream stream)
  {
    ArrayList xrefs;
    int i;
    long lastOfs;
    int lastObjN;
    int lastGenN;
    xrefs = new ArrayList(o.owner.FXrefs.FEntries.getCount());
    try
    {
      for (i = 0; i < o.owner.FXrefs.FEntries.getCount(); i++)
      {
        // Only entries of type 0, which hold file offsets, are compared.
        if (o.owner.FXrefs.getXRef(i).FEntryType.fpcOrdinal() == 0)
          xrefs.add_2(o.owner.FXrefs.FEntries.getItem(i));
      }
      // Sorting by offset puts entries with the same offset next to each other.
      Collections.sort(xrefs, new TXrefSortByOfs());
      lastOfs = -1;
      lastObjN = 0;
      lastGenN = 0;
      for (i = 0; i < xrefs.getCount(); i++)
      {
        TElPDFXrefEntry entry = (TElPDFXrefEntry)xrefs.getItem(i);
        // Offsets of 0 or outside the stream are not checked.
        if ((entry.Ofs > 0) && (SBStreams.streamSize(stream) > entry.Ofs))
        {
          // only entries sharing their offset with a neighbour are checked
          if (!((((i > 0) && (((TElPDFXrefEntry)xrefs.getItem(i - 1)).Ofs == entry.Ofs)) || ((xrefs.getCount() - 1 > i) && (((TElPDFXrefEntry)xrefs.getItem(i + 1)).Ofs == entry.Ofs)))))
            continue;
          // Each shared offset is read once; lastOfs caches the numbers found there.
          if (lastOfs != entry.Ofs)
          {
            // The caller's stream position is restored after the header is read.
            long intState = stream.getPosition();
            stream.setPosition(entry.Ofs);
            TElPDFObject po = o.owner.read1Obj(stream);
            if ((!(po instanceof TElPDFReal) || !((TElPDFReal)(TElPDFReal)po).getIsInt()))
              throw new EElPDFParseError(720908, "Indirect object expected");
            lastObjN = (int)((TElPDFReal)((TElPDFReal)po)).getIntValue();
            po = o.owner.read1Obj(stream);
            if ((!(po instanceof TElPDFReal) || !((TElPDFReal)(TElPDFReal)po).getIsInt()))
              throw new EElPDFParseError(720908, "Indirect object expected");
            lastGenN = (int)((TElPDFReal)((TElPDFReal)po)).getIntValue();
            stream.setPosition(intState);
            lastOfs = entry.Ofs;
          }
          if (entry.ObjN != lastObjN || entry.GenN != lastGenN)
          {
            TElPDFRef rref = o.owner.findObj(entry.ObjN, entry.GenN);
            if (rref != null)
              o.owner.fRoot.remove(rref);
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
   * o.LastPosition) bytes, or -1. Inputs shorter than 64 bytes are never searched.
   */
  public static final long searchForPdfStart(PdfCoreRebuildXRefFrame o)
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
    count = SBUtils.min(SBStreams.streamSize(o.f), o.LastPosition);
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
          // Example: with 1024-byte chunks the second chunk starts at 1020, so a marker at 1022 to
          // 1025 is found at index 2 of that chunk, giving 1022.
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
   * Asks the OnCreateTemporaryStream handler for a stream and whether it should be freed after
   * use. With no handler, or no stream supplied, a memory stream is created and marked to be
   * freed.
   */
  public static final TElStream createTemporaryStream(PdfCoreSaveFrame o)
  {
    o.owner.FTempStream = null;
    if (o.owner.fOnCreateTemporaryStream.method.method != null)
    {
      TElPDFCreateTemporaryStreamEventParams tmp_params = new TElPDFCreateTemporaryStreamEventParams();
      try
      {
        tmp_params.Stream = null;
        tmp_params.FreeOnClose = false;
        o.owner.fOnCreateTemporaryStream.invoke(o.owner, tmp_params);
        o.owner.FTempStream = tmp_params.Stream;
        TSBBoolean.assign(tmp_params.FreeOnClose).fpcDeepCopy(o.owner.FFreeTempStream);
      }
      finally
      {
        Object[] tmp_params_tmp_ref = {tmp_params};
        // The parameter object is freed once its values have been copied out.
        SBUtils.freeAndNil(tmp_params_tmp_ref);
        tmp_params = (TElPDFCreateTemporaryStreamEventParams)(Object)tmp_params_tmp_ref[0];
      }
    }
    if (o.owner.FTempStream == null)
    {
      o.owner.FTempStream = new TElMemoryStream();
      TSBBoolean.assign(true).fpcDeepCopy(o.owner.FFreeTempStream);
    }
    return o.owner.FTempStream;
  }

  /**
   * Writes all entries as one subsection starting at object 0, filling gaps in the numbering with
   * free entries. Entries go to a memory stream first, because the header needs the total count.
   * Example: objects 1, 2 and 5 give free 0, then 1 and 2, free 3, free 4, then 5, under the
   * header "0 6".
   */
  public static final void writeAllAsASingleSection(PdfCoreWriteXrefTableFrame nestedVars)
  {
    byte[] buffer = new byte[0];
    TElStream entries = new TElMemoryStream();
    try {
      // Object 0 always heads the list as the free entry with generation 65535.
      byte[] freeHead = SBUtils.bytesOfString("0000000000 65535 f\r\n");
      SBStreams.streamWrite(entries, freeHead);
      byte[][] freeHeadRef = new byte[1][];
      ArrayHelper.initByteArrays(freeHeadRef, 0);
      freeHeadRef[0] = freeHead;
      SBUtils.releaseArray(freeHeadRef);
      int count = 1;
      int nextObjN = 1;
      // Entries must already be sorted by object number without duplicates, as writeXrefTable
      // arranges.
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
        // The offset is padded to 10 digits and the generation to 5, giving the fixed 18
        // characters plus CR LF.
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
      // count includes object 0 and every gap filler.
      byte[] header = SBUtils.bytesOfString(SBStrUtils.format("%d %d\r\n",
          new Object[]{Integer.valueOf(0), Integer.valueOf(count)}));
      SBStreams.streamWrite(nestedVars.f, header);
      byte[][] headerRef = new byte[1][];
      ArrayHelper.initByteArrays(headerRef, 0);
      headerRef[0] = header;
      SBUtils.releaseArray(headerRef);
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
   * Writes entries first to last of nestedVars.ar as one subsection; the caller guarantees their
   * object numbers are consecutive. An entry with offset 0 is written as free, with its own
   * generation. Example: objects 1 to 3 give the header "0 4", then the free head, then three
   * lines.
   */
  public static final void writeSubsection(PdfCoreWriteXrefTableFrame nestedVars, int first, int last)
  {
    int startObjN = ((TElPDFXrefEntry) nestedVars.ar.getItem(first)).ObjN;
    int span = last - first;
    int count = span + 1;
    // a subsection starting at object 1 also covers the free entry 0
    if (startObjN == 1) {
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
    // clear(false) empties the state without creating a new table or root; the lists are then
    // freed and the references dropped.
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
   * Wraps an indirect object in a new reference with the same numbers and adds it to the root; any
   * other object type is refused.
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
   * Resets the parsed state to that of a new document. With KeepDocRoot true it also frees the
   * owned objects and replaces the table and root with new empty ones; with false, the existing
   * emptied ones remain.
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
    
    // The temporary stream is freed only if this file owns it.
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
    // Resets the decrypt callback by copying an empty one into the field.
    new TSBPDFCallbackFunc().fpcDeepCopy(FOnDecryptStream);
    if (KeepDocRoot) {
      this.destroyOwnedObjects();
      FXrefs = new TElPDFXRefs(this);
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

  /**
   * Frees each owned object, emptying its slot first, and then empties the list.
   */
  public final void destroyOwnedObjects()
  {
    {
      int stop = FOwnedObjects.getCount() - 1;
      int i = -1;
      if (stop >= 0) {
        do {
          i++;
          DestructibleObject d = (DestructibleObject)(FOwnedObjects.getItem(i));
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
   * Reports Position to the progress handler; returns false when the handler asks to cancel, and
   * true when there is no handler.
   */
  public final boolean doProgress(int Position)
  {
    boolean result;
    TSBBoolean cancel = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    TSBPDFProgressEvent ev;
    ev = FOnProgress;
    if (ev.method.method != null) {
      TSBBoolean.assign(ev.invoke(this, Position)).fpcDeepCopy(cancel);
    } 
    result = TSBBoolean.not(cancel);
    
    return result;
  }

  /**
   * Finds the object behind the trailer's XRefStm offset: first the entry with that offset, then
   * the root reference carrying that entry's numbers. FXRefStreamObj gets that reference's object,
   * or stays null when XRefStm is missing or nothing matches.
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
              // Only the first entry with that offset is used.
              break;
            } 
          } while (stop > i);
        } 
      }
    } 
    
  }

  /**
   * Looks the reference up in the sorted root array; returns null when it is absent.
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
   * True for a file read through tables that also carries a cross-reference stream, known either
   * as FXRefStreamObj or through an XRefStm number in the trailer.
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
   * Highest object number over all entries; 0 for an empty table.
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
   * Unwraps a reference or indirect object to its direct object, then returns the index of the
   * root reference whose loaded object holds that same instance, or -1. References whose getObj is
   * null never match.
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

  /**
   * Entry for the given numbers from FXrefs, or null.
   */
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
   * True when the trailer's Encrypt entry is a dictionary, or a reference with an object behind
   * it.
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
   * Parses fStream from its start: the header version first, then the cross-reference chain, then
   * the root references. A missing trailer after readCrossRefs triggers a rebuild. The flags reset
   * here are the ones these readers set.
   */
  public void load()
  {
    PdfCoreLoadFrame nestedVars = new PdfCoreLoadFrame();
    nestedVars.owner = this;
    fStream.setPosition(0);
    nestedVars.owner.FPromptReassemble = false;
    nestedVars.owner.FXRefStreamsUsed = false;
    nestedVars.owner.FContainsObjectStreams = false;
    nestedVars.owner.FSkipObjLoadingFromObjStream = false;
    TElPDFFile.readDocumentVersion(nestedVars, fStream);
    TElPDFFile.readCrossRefs(nestedVars, nestedVars.owner.fStream); 
    try {
      // Thrown and caught at once, so that the exception reaches the dumper before the rebuild
      // runs.
      if (nestedVars.owner.fTrailer == null) {
        throw new EElPDFError(720910, "Bad document trailer");
      } 
    } catch (Exception e) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "PKI", "SBPDFCore", "TElPDFFile", "Load", e); } 
   // bad Trailer;
      nestedVars.owner.rebuildXRef(nestedVars.owner.fStream);
    }
    // The root is always rebuilt from the final table.
    nestedVars.owner.fStream.setPosition(0);
    if (nestedVars.owner.fRoot.getCount() > 0) {
      nestedVars.owner.fRoot.clear();
    } 
    
    nestedVars.owner.readRootObjs();
    // Runs last, because it needs both the trailer and the root references.
    nestedVars.owner.extractXRefStmObject();
  }

  /**
   * Loads an indirect object through its table entry: type 0 entries are read at their file
   * offset, and others from their object stream. Returns null for unknown numbers or offsets
   * outside the stream. On a parse error the table is rebuilt once and the lookup retried;
   * FXRefRebuilded keeps this from repeating.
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
        if (FXrefs.getXRef(i).FEntryType.fpcOrdinal() != 0) {
          if (!FSkipObjLoadingFromObjStream) {
            result = loadObjFromObjStream(ObjN, FXrefs.getXRef(i).FStreamObj, FXrefs.getXRef(i).FStreamIndex);
          } 
        } 
        else {
          pos = FXrefs.getXRef(i).Ofs;
          if (((pos > 0) && (SBStreams.streamSize(F) > pos))) {
            oldpos = F.getPosition();
            F.setPosition(pos);
            o = read1Obj(F);
            // The offset must start with the expected "n g" header; a mismatch means the table is
            // wrong.
            if (!(o instanceof TElPDFReal) || !((TElPDFReal)(o)).getIsInt()) {
              throw new EElPDFParseError(720908, "Indirect object expected");
            } 
            // pos and i are reused to hold the numbers found there.
            pos = (int) ((TElPDFReal)(o)).getIntValue();
            o = read1Obj(F);
            if (!(o instanceof TElPDFReal) || !((TElPDFReal)(o)).getIsInt()) {
              throw new EElPDFParseError(720908, "Indirect object expected");
            } 
            i = (int) ((TElPDFReal)(o)).getIntValue();
            if (ObjN != pos || GenN != i) {
              throw new EElPDFParseError(720918, "Possible error in Xref table: indirect expected %d:%d, got %d:%d", ObjN, GenN, (int)(pos), (int)(i));
            } 
            o = read1Obj(F);
            if (!(o instanceof TElPDFIndirect)) {
              throw new EElPDFParseError(720908, "Indirect object expected");
            } 
            result = (TElPDFIndirect)(o);
            // The numbers are set here because read1Obj leaves them for the caller.
            result.fObjN = ObjN;
            result.fGenN = GenN;
            result.getObj().FParent = null;
            // The caller's position is restored only on success.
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
          throw e1;
        } 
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

    /**
     * Finds object ANum inside object stream AObjStm. The first call for a stream decodes it and
     * parses all N objects, wrapping each in a compressed TElPDFIndirect cached in FObjs; later
     * calls only search that cache. Returns null when the stream object is unknown or holds no
     * such number.
     */
    public final TElPDFIndirect loadObjFromObjStream(int ANum, int AObjStm, int AGen) {
        try {
            TZlibContext zctx = new TZlibContext();
            TElPDFRefSortedArray refs;
            TElPDFStream stm;
            int index;
            String filter;
            byte[] tmpBuf;
            TElPDFObject obj;

            refs = (TElPDFRefSortedArray) fRoot;
            // Object streams are looked up with generation 0.
            TElPDFRef ref = refs.find(AObjStm, 0);
            stm = (ref != null) && (ref.getObj() != null)
                    && (ref.getObj().getObj() instanceof TElPDFStream) ?
                    (TElPDFStream) ref.getObj().getObj() : null;
            if (stm == null) {
                return null;
            }
            // FDecompressed also serves as the mark that the stream was already parsed.
            if ((stm.FDecompressed == null) || (stm.FDecompressed.length == 0)) {
                if (stm.getDict() == null) {
                    throw new EElPDFError
                            (720903,
                                    "Invalid object stream");
                }
                if (
                        SBStrUtils.compareStr
                                (SBPDFCore.getNameObjectFromDictionary(
                                        stm.getDict(),
                                        "Type", "", true),
                                        "ObjStm") != 0) {
                    throw new EElPDFError
                            (720903,
                                    "Invalid object stream");
                }
                int objCount = SBPDFCore.getIntObjectFromDictionary
                        (stm.getDict(),
                                "N", 0, true);
                int objFirst = SBPDFCore.getIntObjectFromDictionary(
                        stm.getDict(),
                        "First", 0, true);
                filter = SBPDFCore.getNameObjectFromDictionary(stm.getDict(),
                        "Filter", "", false);
                if ((filter == null) || (filter.length() == 0)) {
                    // the filter may also be given as an array; its first entry is used
                    String tf = "Filter";
                    TElPDFObject tmpObj2 = stm.getDict().getItemByName(tf);
                    TElPDFObject tmpObj3 = tmpObj2;
                    if (tmpObj3 instanceof TElPDFArray) {
                        TElPDFArray arr2 = (TElPDFArray) tmpObj3;
                        if (arr2.getCount() > 0L) {
                            tmpObj3 = arr2.getItem(0L);
                        }
                    }
                    if (tmpObj3 instanceof TElPDFName) {
                        filter = ((TElPDFName) tmpObj3).getName();
                    }
                }
                // Only FlateDecode is inflated; any other filter name leaves the data as stored.
                if (SBStrUtils.compareStr(filter, "FlateDecode") != 0) {
                    FZlibOutputBuf = stm.getStream();
                }
                else {
                    SBZlib.initializeDecompressionEx(zctx, true);
                    try {
                        FZlibOutputBuf = new byte[0];
                        tmpBuf = stm.getStream();
                        SBZlib.decompressEx
                                (zctx, tmpBuf, (tmpBuf != null) ? tmpBuf.length : 0,
                                        new TSBZLibOutputFunc
                                                (this, "handleZlibOutput",
                                                        new Class[] {Class.forName("[B"), Integer.TYPE, DestructibleObject.class}),
                                        null);
                    }
                    finally {
                        SBZlib.finalizeDecompressionEx(zctx);
                    }
                }
                // every object number and offset pair takes at least one byte of the stream
                int dataLen = (FZlibOutputBuf != null) ? FZlibOutputBuf.length : 0;
                if ((objCount < 0) || (objCount > dataLen)) {
                    throw new EElPDFError
                            (720903,
                                    "Invalid object stream");
                }
                stm.FDecompressed = FZlibOutputBuf;
                TElMemoryStream tmpStm = new TElMemoryStream();
                try {
                    SBStreams.streamWrite(tmpStm, FZlibOutputBuf);
                    tmpStm.setPosition(0L);
                    stm.FObjNumbers = (int[]) ArrayHelper.resize(stm.FObjNumbers, new int[objCount], false, true);
                    stm.FObjOffsets = (int[]) ArrayHelper.resize(stm.FObjOffsets, new int[objCount], false, true);
                    // the stream starts with pairs of object number and offset
                    int lastPair = (objCount) - 1;
                    if (lastPair >= 0) {
                        index = -1;
                        do {
                            index++;
                            // Example: N 2 with data "10 0 11 5 ..." gives numbers 10 and 11 at
                            // offsets 0 and 5 from First.
                            obj = read1Obj(tmpStm);
                            if ((!(obj instanceof TElPDFReal))
                                    || (!((TElPDFReal) obj).getIsInt())) {
                                throw new EElPDFError
                                        (720903,
                                                "Invalid object stream");
                            }
                            int tmpInt = (int) ((TElPDFReal) obj).getIntValue();
                            stm.FObjNumbers[index] = tmpInt;
                            obj = read1Obj(tmpStm);
                            if ((!(obj instanceof TElPDFReal))
                                    || (!((TElPDFReal) obj).getIsInt())) {
                                throw new EElPDFError
                                        (720903,
                                                "Invalid object stream");
                            }
                            tmpInt = (int) ((TElPDFReal) obj).getIntValue();
                            stm.FObjOffsets[index] = tmpInt;
                        } while (!(lastPair <= index));
                    }
                    stm.FObjs = (TElPDFObject[]) ArrayHelper.resize(stm.FObjs, new TElPDFObject[objCount], false, true);
                    int lastObj = ((stm.FObjs != null) ?
                            stm.FObjs.length : 0) - 1;
                    if (lastObj >= 0) {
                        index = -1;
                        do {
                            index++;
                            stm.FObjs[index] = null;
                        } while (!(lastObj <= index));
                    }
                    int lastNum = ((stm.FObjNumbers != null) ?
                            stm.FObjNumbers.length : 0) - 1;
                    if (lastNum >= 0) {
                        index = -1;
                        do {
                            index++;
                            // Object offsets count from First, where the list of pairs ends.
                            tmpStm.setPosition(
                                    objFirst + stm.FObjOffsets[index]);
                            // Comments in front of an object are skipped.
                            do {
                                obj = read1Obj(tmpStm);
                            } while (!(!((obj instanceof TElPDFComment))));
                            if (obj != null) {
                                // Makes sure the trailing whitespace contains the document
                                // newline, appending it when it is absent.
                                if ((obj.sp_after == null) || (obj.sp_after.length == 0)) {
                                    obj.sp_after = SBUtils.bytesOfString
                                            (getNewLine());
                                }
                                else if (SBStrUtils.sbPos(
                                        SBUtils.bytesOfString(getNewLine()),
                                        obj.sp_after, 0) < 0) {
                                    obj.sp_after = SBBufferUtils.sbConcatArrays(obj.sp_after,
                                            SBUtils.bytesOfString(getNewLine()));
                                }

                                TElPDFIndirect ind = new TElPDFIndirect
                                        (this);
                                ind.fObjN = stm.FObjNumbers[index];
                                // Objects in object streams always get generation 0.
                                ind.fGenN = 0;
                                ind.fObj = obj;
                                ind.FCompressed = true;
                                ind.FStreamObjNumber = AObjStm;
                                ind.FStreamObjIndex = index;
                                obj.FParent = ind;
                                stm.FObjs[index] = ind;
                            }
                        } while (!(lastNum <= index));
                    }
                }
                finally {
                    Object[] tmpRef = {tmpStm};
                    SBUtils.freeAndNil(tmpRef);
                    tmpStm = (TElMemoryStream) tmpRef[0];
                }
            }
            int lastEntry = ((stm.FObjNumbers != null) ?
                    stm.FObjNumbers.length : 0) - 1;
            if (lastEntry >= 0) {
                index = -1;
                do {
                    index++;
                    // The first match by object number wins.
                    if (stm.FObjNumbers[index] == ANum) {
                        return (TElPDFIndirect) stm.FObjs[index];
                    }
                } while (!(lastEntry <= index));
            }
            return null;
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Document newline as bytes, used as the default line end around streams and objects.
     */
    public final byte[] pdf_eol() {
        return SBUtils.bytesOfString(FNewLine);
    }

    /**
     * Decodes a cross-reference stream and adds its entries to FXrefs, returning an XRef whose
     * trailer is the stream dictionary. The data may be unfiltered, or FlateDecode with an
     * optional PNG predictor. Each Index pair names a first object number and a count, and W gives
     * the byte widths of the type, field 2 and field 3 of every entry.
     */
    public final TElPDFXRef processCrossRefStream(TElPDFStream AStream) {
        try {
            PdfCoreProcessCrossRefStreamFrame state = new PdfCoreProcessCrossRefStreamFrame();
            TZlibContext zctx = new TZlibContext();
            String filter = "";
            byte[] data = new byte[0];
            try {
                byte[] dec;
                TElPDFDictionary decodeParms;
                TElPDFXRef result;
                int predictor;
                int colors;
                int objCount;
                int[] w;
                int[] x;
                int n;
                int startObj;
                int finishObj;
                int i;
                int pos;
                TElPDFArray arr;
                TElPDFArray index;

                if (AStream.getDict() == null) {
                    throw new EElPDFError(720906,
                        "Invalid cross-reference stream: %s", "Illegal stream dictionary");
                }
                filter = SBPDFCore.getNameObjectFromDictionary(
                    AStream.getDict(), "Filter", "", false);
                // Any filter other than FlateDecode is refused; with no filter, the data is used
                // as stored, without predictor decoding.
                if (SBStrUtils.compareStr(filter, "FlateDecode") != 0) {
                    if ((filter != null) && (filter.length() > 0)) {
                        throw new EElPDFError(720920, "Unsupported encoding filter");
                    }
                    FZlibOutputBuf = AStream.getStream();
                }
                else {
                    byte[] tmpBuf = AStream.getStream();
                    SBZlib.initializeDecompressionEx(zctx, true);
                    try {
                        try {
                            FZlibOutputBuf = new byte[0];
                            SBZlib.decompressEx(zctx, tmpBuf,
                                (tmpBuf != null) ? tmpBuf.length : 0,
                                new TSBZLibOutputFunc
                                    (this, "handleZlibOutput",
                                    new Class[] {Class.forName("[B"), Integer.TYPE, DestructibleObject.class}),
                                null);
                        }
                        finally {
                            SBZlib.finalizeDecompressionEx(zctx);
                        }
                    }
                    catch (Exception e) {
                        if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                            throw new EElPDFError(720924,
                                "Decompression error: %s", e.getMessage());
                        }
                        throw e;
                    }
                    decodeParms = SBPDFCore.getDictionaryObjectFromDictionary(
                        AStream.getDict(), "DecodeParms", false);
                    if (decodeParms == null) {
                        predictor = 1;
                        colors = 1;
                    }
                    else {
                        // colors receives the Columns value, default 1, which is passed on to
                        // decodePNG.
                        predictor = SBPDFCore.getIntObjectFromDictionary(decodeParms,
                            "Predictor", 1, false);
                        if (predictor <= 1)
                            colors = 1;
                        else {
                            colors = SBPDFCore.getIntObjectFromDictionary(decodeParms,
                                "Columns", 1, false);
                        }
                    }
                    if (predictor != 1) {
                        if (!SBPDFUtils.isPNGPredictor(predictor)) {
                            throw new EElPDFError(720927,
                                "Unsupported predictor algorithm: %d", predictor);
                        }
                        dec = FZlibOutputBuf;
                        FZlibOutputBuf = SBPDFUtils.decodePNG(dec, 0, (dec != null) ?
                            dec.length : 0, colors, 1, 8);
                    }
                }

                result = new TElPDFXRef(this);
                result.fTrailer = AStream.getDict();
                result.FStreamUsed = true;
                result.FStream = AStream;
                try {
                    objCount = SBPDFCore.getIntObjectFromDictionary(
                        AStream.getDict(), "Size", 0, true);
                    index = SBPDFCore.getArrayObjectFromDictionary(
                        AStream.getDict(), "Index", false);
                    // Without Index, the stream covers objects 0 to Size - 1; the default array is
                    // also stored in the dictionary.
                    if (index == null) {
                        index = new TElPDFArray(this);
                        SBPDFCore.addIntObjectToArray(index, 0);
                        SBPDFCore.addIntObjectToArray(index, objCount);
                        AStream.getDict().add(SBUtils.bytesOfString("Index"), index);
                    }
                    else {
                        // Index must hold an even number of numbers.
                        if (index.getCount() % 2L == 1L) {
                            throw new EElPDFError(720921,
                                "Invalid index");
                        }
                        for (n = 0; n <= ((index.getCount()) - 1); n++) {
                            if (!(index.getItem(n) instanceof TElPDFReal)) {
                                throw new EElPDFError(720921,
                                    "Invalid index");
                            }
                        }
                    }
                    arr = SBPDFCore.getArrayObjectFromDictionary(
                        AStream.getDict(), "W", true);
                    if ((arr.getCount() != 3L) || (!(arr.getItem(0L) instanceof TElPDFReal))
                        || (!(arr.getItem(1L) instanceof TElPDFReal)) ||
                        (!(arr.getItem(2L) instanceof TElPDFReal))) {
                        throw new EElPDFError(720922,
                            "Invalid W entry in a cross-reference stream");
                    }
                    w = new int[3];
                    w[0] = (int) ((TElPDFReal) arr.getItem(0L)).getIntValue();
                    w[1] = (int) ((TElPDFReal) arr.getItem(1L)).getIntValue();
                    w[2] = (int) ((TElPDFReal) arr.getItem(2L)).getIntValue();
                    // objCount is reused as the index of the last Index pair.
                    objCount = (int) ((index.getCount() >>> 1) - 1L);
                    pos = 0;

                    // Index holds pairs of first object number and entry count
                    for (n = 0; n <= objCount; n++) {
                        startObj = (int) ((TElPDFReal) index.getItem(n << 1)).getIntValue();
                        finishObj = (int) (((TElPDFReal) index.getItem(
                            (n << 1) + 1)).getIntValue() - 1L);
                        // Example: W [1 2 1] with bytes 01 00 0F 00 gives type 1, offset 15 and
                        // generation 0.
                        for (i = 0; i <= finishObj; i++) {
                            x = new int[] { pos };
                            // A type width of zero yields type 1 through the default argument.
                            int fieldType = readField(state, FZlibOutputBuf,
                                x, w[0], 1);
                            long offset = readFieldInt64(state, FZlibOutputBuf,
                                x, w[1], 0L);
                            int gen = readField(state, FZlibOutputBuf,
                                x, w[2], 0);
                            pos = x[0];
                            // Type 0 is a free entry, type 1 an offset and generation, and type 2
                            // an object stream number and index; any other type adds nothing but
                            // still advances the object number.
                            switch (fieldType) {
                                case 0:
                                    FXrefs.addXRef(startObj, 0, 0L, false, false);
                                    break;
                                case 1:
                                    FXrefs.addXRef(startObj, gen, offset, false, false);
                                    break;
                                case 2:
                                    FXrefs.addXRef(startObj, 0, (int) offset, gen, false, false);
                                    FContainsObjectStreams = true;
                                    break;
                            }
                            startObj++;
                        }
                    }
                }
                catch (Exception e) {
                    // Non-fatal errors are rewrapped with this method's error code and message.
                    if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw new EElPDFError(720906,
                            "Invalid cross-reference stream: %s", e.getMessage());
                    }
                    throw e;
                }
                return result;
            }
            finally {
                byte[][] dataRef = new byte[1][];
                ArrayHelper.initByteArrays(dataRef, 0);
                dataRef[0] = data;
                SBUtils.releaseArray(dataRef);
                String[] filterRef = new String[1];
                ArrayHelper.initStrings(filterRef, 0);
                filterRef[0] = filter;
                SBUtils.releaseString(filterRef);
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads one token or object at the stream position and returns it, or null at the end.
     * Containers recurse through readObjs. For "n g obj", a TElPDFIndirect is built when the obj
     * keyword is met, and the caller sets its numbers from the two numbers read before it. Every
     * object gets its start offset and a size that covers its text, or for a stream its header,
     * data and terminator.
     */
    public final TElPDFObject read1Obj(final TElStream source)
    {
        try {
            PdfReadState state = new PdfReadState();
            state.hiddenc = new byte[0];
            byte[] token = new byte[0];
            byte[] buffer = new byte[0];
            state.hiddeneof = false;
            state.owner = this;
            state.f = source;
            state.eof = false;
            long streamSize = SBStreams.streamSize(source);
            long position = state.f.getPosition();
            TElPDFObject obj = null;
            if (streamSize > position) {
                // state.c always holds exactly one byte: the lookahead character.
                state.c = (byte[]) ArrayHelper.resize(state.c, new byte[1], false, true);
                try {
                    if (!readNextChar(state)) {
                        return null;
                    }

                    // check for BOM
                    int ch = state.c[0] & 0xFF;
                    // A BOM at the start of a token is consumed and flagged for reassembly.
                    if (ch == 0xEF || ch == 0xFE || ch == 0xFF) {
                        readBOM(state, (byte) ch);
                        state.owner.FPromptReassemble = true;
                        if (!readNextChar(state)) {
                            return null;
                        }
                    }

                    // read whitespaces
                    getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), false, null);
                    if (state.eof) {
                        return null;
                    }

                    // Minus one because the first non-space character has already been read into
                    // state.c.
                    long objOffset = state.f.getPosition() - 1;
                    buffer = (byte[]) ArrayHelper.resize(buffer, new byte[128], false, true);
                    token = new byte[0];
                    ch = state.c[0] & 0xFF;

                    switch (ch) {
                        // A name keeps its slash and the following bytes that cndNsps accepts.
                        case '/': {
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            int len = SBPDFCore.addB(holder, 0, (byte) (state.c[0] & 0xFF));
                            buffer = holder[0];
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len,
                                    getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null));
                            buffer = holder[0];
                            TElPDFName name = new TElPDFName(state.owner);
                            obj = name;
                            obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            name.setData(SBBufferUtils.cloneArray(buffer, 0, len));
                            break;
                        }
                        // A comment runs to the end of its line and keeps that line end, with CR
                        // LF counted as one line end.
                        case '%': {
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            int len = SBPDFCore.addB(holder, 0, (byte) (state.c[0] & 0xFF));
                            buffer = holder[0];
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len,
                                    getWhile(state, new fcnd(SBPDFCore.class, "cndNeol", new Class[] {byte.class}), true, null));
                            buffer = holder[0];
                            // keep the line end of the comment
                            int eolChar = state.c[0] & 0xFF;
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len, (byte) eolChar);
                            buffer = holder[0];
                            if (!state.eof) {
                                readNextChar(state);
                                if (eolChar == '\r' && !state.eof && (state.c[0] & 0xFF) == '\n') {
                                    holder = new byte[1][];
                                    ArrayHelper.initElement(holder, 0);
                                    holder[0] = buffer;
                                    len = SBPDFCore.addB(holder, len, (byte) (state.c[0] & 0xFF));
                                    buffer = holder[0];
                                    if (!state.eof) {
                                        readNextChar(state);
                                    }
                                }
                            }
                            TElPDFComment comment = new TElPDFComment(state.owner);
                            obj = comment;
                            obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            comment.setData(SBBufferUtils.cloneArray(buffer, 0, len));
                            break;
                        }
                        // Numbers are kept as text, which TElPDFReal interprets.
                        case '+':
                        case '-':
                        case '.':
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9': {
                            TElPDFReal real = new TElPDFReal(state.owner);
                            obj = real;
                            real.setData(getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null));
                            obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            break;
                        }
                        case '(': {
                            TElPDFString string = new TElPDFString(state.owner);
                            obj = string;
                            // getString starts on the opening parenthesis that is still in
                            // state.c.
                            string.setData(getString(state));
                            obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            break;
                        }
                        case '<': {
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            // Two angle brackets open a dictionary; a single one opens a hex
                            // string.
                            if ((state.c[0] & 0xFF) == '<') {
                                // dictionary
                                if (state.eof) {
                                    throw new EElPDFParseError(720911, "Unexpected EOF");
                                }
                                readNextChar(state);
                                // Whitespace after "<<" becomes the dictionary's before part;
                                // stepping back lets readObjs read from the byte held in state.c.
                                token = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                if (!state.eof) {
                                    state.f.setPosition(state.f.getPosition() - 1);
                                }
                                obj = readDict(state, token);
                                break;
                            }
                            // hex string
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            int len = SBPDFCore.addB(holder, 0, (byte) 60);
                            buffer = holder[0];
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            // Bytes up to the closing bracket are kept only when fltHex accepts
                            // them; the bracket in state.c is then appended.
                            len = SBPDFCore.addB(holder, len,
                                    getWhile(state, new fcnd(SBPDFCore.class, "cndNaBr", new Class[] {byte.class}), true,
                                            new fcnd(SBPDFCore.class, "fltHex", new Class[] {byte.class})));
                            buffer = holder[0];
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len, (byte) (state.c[0] & 0xFF));
                            buffer = holder[0];
                            // Trimmed to the filled length.
                            buffer = (byte[]) ArrayHelper.resize(buffer, new byte[len], false, true);
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            token = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            TElPDFString string = new TElPDFString(state.owner);
                            obj = string;
                            string.setData(buffer);
                            obj.setAfter(token);
                            break;
                        }
                        case '[':
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            token = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            if (!state.eof) {
                                state.f.setPosition(state.f.getPosition() - 1);
                            }
                            obj = readArray(state, token);
                            break;
                        // The end markers TPDFEndA and TPDFEndD tell readObjs that a container has
                        // closed.
                        case ']':
                            if (!state.eof) {
                                readNextChar(state);
                            }
                            obj = new TPDFEndA(state.owner);
                            break;
                        case '>':
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            // A single ">" outside a hex string is invalid.
                            if ((state.c[0] & 0xFF) != '>') {
                                throw new EElPDFParseError(720909, "Bad object");
                            }
                            if (!state.eof) {
                                readNextChar(state);
                            }
                            obj = new TPDFEndD(state.owner);
                            break;
                        default: {
                            token = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = token;
                            SBPDFUtils.trimArray(holder);
                            token = holder[0];

                            // Any keyword other than obj is a standalone token: R, null, the
                            // booleans and the section keywords become objects, and anything else
                            // is an error carrying the stream position.
                            if (!SBBufferUtils.compareMem(token, SBUtils.bytesOfString("obj"))) {
                                if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("R"))) {
                                    // The reference numbers are set later by readObjs from the two
                                    // numbers before R.
                                    obj = new TElPDFRef(state.owner);
                                    obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                                    obj.setData(token);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("null"))) {
                                    obj = new TElPDFNull(state.owner);
                                    obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                                    obj.setData(token);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("true"))
                                        || SBBufferUtils.compareMem(token, SBUtils.bytesOfString("false"))) {
                                    obj = new TElPDFBoolean(state.owner);
                                    obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                                    obj.setData(token);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("xref"))) {
                                    obj = readXref(state, true);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("trailer"))) {
                                    obj = readXref(state, false);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("endobj"))) {
                                    obj = new TPDFEndObj(state.owner);
                                } else {
                                    throw new EElPDFParseError(720912, (int) state.f.getPosition(), "Unexpected character");
                                }
                                break;
                            }

                            // indirect object: whitespaces after "obj" become the "before" part
                            buffer = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            // The line end after obj is kept; without one, the document newline is
                            // used and reassembly is advised.
                            if (buffer == null || buffer.length == 0
                                    || ((buffer[0] & 0xFF) != '\n' && (buffer[0] & 0xFF) != '\r')) {
                                buffer = SBUtils.bytesOfString(state.owner.FNewLine);
                                state.owner.FPromptReassemble = true;
                            }

                            if (!state.eof) {
                                state.f.setPosition(state.f.getPosition() - 1);
                            }
                            // The object's value is read recursively, and then state.c is resynced
                            // with the stream.
                            TElPDFObject inner = state.owner.read1Obj(state.f);
                            if (!readNextChar(state)) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            // skip comments before the object value
                            while (inner instanceof TElPDFComment) {
                                buffer = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                if (!state.eof) {
                                    state.f.setPosition(state.f.getPosition() - 1);
                                }
                                inner = state.owner.read1Obj(state.f);
                                if (!readNextChar(state)) {
                                    throw new EElPDFParseError(720911, "Unexpected EOF");
                                }
                            }
                            // an empty object body is read as null
                            if (inner instanceof TPDFEndObj) {
                                // Rewinding to the endobj lets it be read again below as the
                                // terminator.
                                state.f.setPosition(inner.getOrigOffset());
                                inner = new TElPDFNull(state.owner);
                                if (!readNextChar(state)) {
                                    throw new EElPDFParseError(720911, "Unexpected EOF");
                                }
                            }

                            // DictEndPos is one past the byte after the value, the point to return
                            // to when endobj is missing.
                            long DictEndPos = state.f.getPosition();
                            token = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = token;
                            SBPDFUtils.trimArray(holder);
                            token = holder[0];

                            if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("stream"))) {
                                // Only a dictionary can head a stream.
                                if (!(inner instanceof TElPDFDictionary)) {
                                    throw new EElPDFParseError(720914, "Illegal stream dictionary");
                                }
                                TElPDFStream stream = readStream(state, (TElPDFDictionary) inner);
                                DictEndPos = state.f.getPosition();
                                token = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                                inner = stream;
                            }
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = token;
                            SBPDFUtils.trimArray(holder);
                            token = holder[0];

                            // "endobj" glued to the following data: step back behind the keyword
                            if (token != null && token.length > 6
                                    && SBBufferUtils.compareMem(token, 0, SBUtils.bytesOfString("endobj"), 0, 6)) {
                                // Example: for the word "endobj12", the position moves back so
                                // state.c holds the "1", and only endobj is kept.
                                state.f.setPosition(state.f.getPosition() - token.length + 5);
                                readNextChar(state);
                                token = (byte[]) ArrayHelper.resize(token, new byte[6], false, true);
                            }

                            if (!SBBufferUtils.compareMem(token, SBUtils.bytesOfString("endobj"))) {
                                if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("enbobj"))) {
                                    state.owner.FPromptReassemble = true;
                                } else {
                                    // no "endobj": check what follows to accept the object anyway
                                    state.f.setPosition(DictEndPos - 1);
                                    TElPDFObject next;
                                    boolean ValidObjectEnd;
                                    try {
                                        // What follows decides whether the object is accepted. An
                                        // endobj after comments, the header of the next object, an
                                        // xref section, or an extra ">>" followed by endobj all
                                        // count as a valid end; a read error counts only if the
                                        // word was startxref.
                                        next = state.owner.read1Obj(state.f);
                                        while (next instanceof TElPDFComment) {
                                            buffer = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                            if (!state.eof) {
                                                state.f.setPosition(state.f.getPosition() - 1);
                                            }
                                            next = state.owner.read1Obj(state.f);
                                            if (!readNextChar(state)) {
                                                throw new EElPDFParseError(720911, "Unexpected EOF");
                                            }
                                        }
                                        ValidObjectEnd = false;
                                    } catch (final Exception e1) {
                                        if (SBBaseClasses.defaultExceptionHandler(e1, "")) {
                                            throw e1;
                                        }
                                        ValidObjectEnd = SBBufferUtils.compareMem(token, SBPDFCore.PDF_CONST_ARR_STARTXREF);
                                        next = null;
                                    }

                                    if (next instanceof TPDFEndObj) {
                                        state.f.setPosition(next.getOrigOffset());
                                        if (!readNextChar(state)) {
                                            throw new EElPDFParseError(720911, "Unexpected EOF");
                                        }
                                    } else {
                                        // A number here must be followed by a generation number
                                        // and obj, the header of the next object.
                                        if (next instanceof TElPDFReal) {
                                            // next object header "n g obj"
                                            if (state.owner.read1Obj(state.f) instanceof TElPDFReal
                                                    && state.owner.read1Obj(state.f) instanceof TElPDFIndirect) {
                                                ValidObjectEnd = true;
                                            }
                                        } else if (next instanceof TElPDFXRef) {
                                            ValidObjectEnd = true;
                                        } else if (next instanceof TPDFEndD) {
                                            readNextChar(state);
                                            getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                            token = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                                            if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("endobj"))) {
                                                // Moves the resume point past that endobj.
                                                DictEndPos = state.f.getPosition() + 1;
                                                ValidObjectEnd = true;
                                            }
                                        }
                                        // Reading resumes right after the value.
                                        state.f.setPosition(DictEndPos - 1);
                                        if (!ValidObjectEnd) {
                                            throw new EElPDFParseError(720909, "Bad object");
                                        }
                                        state.owner.FPromptReassemble = true;
                                    }
                                }
                            }

                            // Whitespace after endobj becomes the indirect object's after part,
                            // and the line end after obj becomes its before part.
                            token = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            TElPDFIndirect indirect = new TElPDFIndirect(state.owner);
                            indirect.setAfter(token);
                            indirect.setBefore(buffer);
                            indirect.setObj(inner);
                            obj = indirect;
                            break;
                        }
                    }

                    // The character in state.c has already been consumed from the stream.
                    // Stepping back one leaves the stream at the first byte this call did not use,
                    // so the next call reads it again. At EOF there is nothing to step back over.
                    if (!state.eof) {
                        state.f.setPosition(state.f.getPosition() - 1);
                    }
                    if (obj != null) {
                        obj.FFile = state.owner;
                        obj.FOrigOffset = objOffset;
                        long size;
                        // The size of an unloaded stream counts its header, data and terminator,
                        // so FSize spans the whole object text in the file.
                        if (obj instanceof TElPDFStream && !((TElPDFStream) obj).FStreamLoaded) {
                            long endLength = ((TElPDFStream) obj).FEndData != null ? ((TElPDFStream) obj).FEndData.length : 0;
                            TElPDFStream stream = (TElPDFStream) obj;
                            size = (obj.FData != null ? obj.FData.length : 0) + stream.FStreamSize + endLength;
                        } else {
                            size = obj.FData != null ? obj.FData.length : 0;
                        }
                        obj.FSize = size;
                    }
                } finally {
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = token;
                    SBUtils.releaseArray(holder);
                    holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = buffer;
                    SBUtils.releaseArray(holder);
                    holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = state.c;
                    SBUtils.releaseArray(holder);
                    state.c = holder[0];
                }
            }
            return obj;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

	/**
	 * Reads the "n g obj" stream at offset, numbers it and decodes it with processCrossRefStream.
	 * Returns null when the three objects there are not two numbers followed by a stream object.
	 * The stream position is restored either way.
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
			// The numbers are applied first, because read1Obj leaves the indirect object
			// unnumbered.
			result = processCrossRefStream((TElPDFStream)((TElPDFIndirect)obj).getObj());
		}
		
		return result;
	}

	/**
	 * Fills array from the stream until the closing marker of its kind: mode 1 stops at "]" and
	 * mode 2 at ">>", and the wrong marker is an error. Integers are held back in n1 and n2 until
	 * it is known whether an R or obj follows; comments are dropped.
	 */
	public final void readObjs(TElStream stream, TElPDFArray array, int mode)
	{
		PdfCoreReadObjsFrame s = new PdfCoreReadObjsFrame();
		s.hiddendi = "";
		s.hiddendi_sp = new byte[0];
		s.hiddenn1 = null;
		s.hiddenn2 = null;
		s.hiddenn = 0;
		s.hiddenvalue = false;
		
		s.a = array;
		s.mode = mode;
		s.n = 0;
		s.value = false;
		
		try
		{
			TElPDFObject pdfTmpObject = null;
			// The loop ends when read1Obj returns null at the end of the data, or when a closing
			// marker arrives.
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
				
				// Any value other than an integer, indirect object or reference first flushes the
				// held integers, so their order is kept.
				if (!((pdfTmpObject instanceof TElPDFReal) && ((TElPDFReal)pdfTmpObject).getIsInt()) &&
					!(pdfTmpObject instanceof TElPDFIndirect) &&
					!(pdfTmpObject instanceof TElPDFRef))
					cleanUpNums(s);

				if (s.mode == 2 && !s.value)
				{
					// Dictionary keys must be names.
					if (!(pdfTmpObject instanceof TElPDFName))
						throw new EElPDFParseError(720909, "Bad object");
					cleanUpNums(s);
					s.di = ((TElPDFName)pdfTmpObject).getName();
					s.di_sp = pdfTmpObject.getAfter();
					s.value = true;
				}
				else if ((pdfTmpObject instanceof TElPDFReal) && ((TElPDFReal)pdfTmpObject).getIsInt())
				{
					// Sliding window over integers. For "1 2 3 0 R", 1 is added on reading 3 and 2
					// is added on reading 0, leaving n1=3 and n2=0 for the reference.
					switch((int) s.n) 
					{
						case 0:
							s.n1 = (TElPDFReal)pdfTmpObject;
							s.n++;
							break;
						case 1:
							s.n2 = (TElPDFReal)pdfTmpObject;
							s.n++;
							break;
						case 2:
							addObj(s, s.n1);
							s.n1 = s.n2;
							s.n2 = (TElPDFReal)pdfTmpObject;
							break;
					}
				}
				else if ((pdfTmpObject instanceof TElPDFIndirect))
				{
					// An indirect object or reference takes its numbers from the two held
					// integers.
					if (s.n != 2)
						throw new EElPDFParseError(720902, "Invalid indirect object");
					((TElPDFIndirect)pdfTmpObject).setObjNumber((int)s.n1.getIntValue());
					((TElPDFIndirect)pdfTmpObject).setGenNumber((int)s.n2.getIntValue());
					s.n = 0;
					addObj(s, pdfTmpObject);
				}
				else if ((pdfTmpObject instanceof TElPDFRef))
				{
					if (s.n != 2)
						throw new EElPDFParseError(720900, "Invalid reference");
					((TElPDFRef)pdfTmpObject).setNumbers((int)s.n1.getIntValue(),
						(int)s.n2.getIntValue());
					s.n = 0;
					addObj(s, pdfTmpObject);
				}
				else
				{
					cleanUpNums(s);
					addObj(s, pdfTmpObject);
				}
			}

			// Integers still held at the end are added.
			cleanUpNums(s);
		}
		finally
		{
			String[] sKey = new String[1];
			ArrayHelper.initStrings(sKey, 0);
			sKey[0] = s.di;
			SBUtils.releaseString(sKey);
			s.di = sKey[0];
			
			byte[][] bKeyAfter = new byte[1][];
			ArrayHelper.initByteArrays(bKeyAfter, 0);
			bKeyAfter[0] = s.di_sp;
			SBUtils.releaseArray(bKeyAfter);
			s.di_sp = bKeyAfter[0];
		}
	}

	/**
	 * Fills the root with one reference per table entry. The first pass adds entries of every type
	 * except 1 that have a positive offset; verifyRefObjs then removes mismatched ones, and the
	 * second pass adds the type 1 entries. Progress runs from 0 to 50 over the first pass and from
	 * 50 to 100 over the second: with 200 entries, i = 100 reports 25 and then 75. A cancel raises
	 * an error.
	 */
	public final void readRootObjs()
	{
		PdfCoreReadRootObjsFrame r = new PdfCoreReadRootObjsFrame();
		r.owner = this;
		
		TElPDFDictionary trailer = this.fTrailer;
		if (trailer == null)
			throw new EElPDFParseError(720910, "Bad document trailer");
		
		TElPDFObject rootItem = trailer.getItemByName("Root");
		// The trailer must name the document root through a reference.
		if (rootItem == null || !(rootItem instanceof TElPDFRef))
			throw new EElPDFParseError(720910, "Bad document trailer");
		
		if (!r.owner.doProgress(0))
			throw new EElPDFError(720901, "Operation was interrupted by user");
		
		// first pass: entries of every type except 1, which are added after verification
		int last = r.owner.FXrefs.getCount() - 1;
		for (int i = 0; i <= last; i++)
		{
			TElPDFXrefEntry xRef = r.owner.FXrefs.getXRef(i);
			if (xRef.FEntryType.fpcOrdinal() != 1)
			{
				// Free entries, stored with offset 0, get no reference.
				if (xRef.Ofs <= 0)
					continue;
				
				TElPDFRef ref = new TElPDFRef(r.owner);
				ref.FFile = r.owner;
				ref.fObjN = xRef.ObjN;
				ref.fGenN = xRef.GenN;
				ref.refresh();
				r.owner.fRoot.add(ref);
			}
			
			if (!r.owner.doProgress(i * 50 / r.owner.FXrefs.getCount()))
				throw new EElPDFError(720901, "Operation was interrupted by user");
		}
		
		verifyRefObjs(r, r.owner.fStream);
		
		// second pass: entries of type 1
		last = r.owner.FXrefs.getCount() - 1;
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

	/**
	 * Writes the document back to fStream. Append mode (ordinal 0) adds the touched objects and a
	 * new cross-reference section after the existing data. Reassembly (ordinal 1) writes a new
	 * file into a temporary stream and copies it over fStream. Progress is reported from 0 to 100,
	 * and a cancel raises an error.
	 */
	public void save()
	{
		PdfCoreSaveFrame d = new PdfCoreSaveFrame();
		byte[] buf = new byte[0];
		
		d.owner = this;
		
		byte[] fileHeader;

		FLastHybridXrefPos = 0;
		
		String s1;
		String s2;
		String[] sNewLine = new String[1];
		
		// Its bytes after % are all at or above 0x80, the form that readDocumentVersion checks for
		// on the second line.
		fileHeader = SBUtils.bytesOfAnsiString(AnsiString.fromString("%\u00e2\u00e3\u00cf\u00d3"));

		if (!d.owner.doProgress(0))
			throw new EElPDFError(720901, "Operation was interrupted by user");

		switch (d.owner.fAssembleType.fpcOrdinal())
		{
		case 0:
			{
				// Append mode: if the last byte is not a line break, a CR is added first so the
				// new data starts on a fresh line.
				buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[1], false, true);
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
				// One document newline then separates the old content from the new.
				SBStreams.streamWrite(d.owner.fStream, d.owner.pdf_eol());

				ArrayList newXRef = new ArrayList();

				try
				{
					for (int i = 0; i <= d.owner.fTouched.getCount() - 1; i++)
					{
						TElPDFXrefEntry entry = (TElPDFXrefEntry)d.owner.fTouched.getItem(i);
						// Every touched entry must have a reference in the root.
						TElPDFRef ref = ((TElPDFRefSortedArray)d.owner.fRoot).find(entry.ObjN, entry.GenN);

						if (ref == null)
							throw new EElPDFError(720904, "Invalid object or generation number");

						// Only entries with a positive offset are written out; the others go into
						// the table as they are, for example as free entries.
						if (entry.Ofs > 0)
							ref.getObj().refresh();

						// The numbers are taken from the object itself, in case they differ from
						// the entry.
						entry.ObjN = ref.getObj().getObjNumber();
						entry.GenN = ref.getObj().getGenNumber();

						if (entry.Ofs > 0)
						{
							// The entry's new offset is where the object starts in the appended
							// data.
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

						newXRef.add_2(entry);

						if (!d.owner.doProgress((int)(i * 100 / d.owner.fTouched.getCount())))
							throw new EElPDFError(720901, "Operation was interrupted by user");
					}

					TElPDFReal pr = new TElPDFReal(d.owner);
					// The new trailer points back to the previous last section.
					pr.setIntValue(d.owner.fLastXrefPos);
					pr.setBetween(SBUtils.bytesOfString(" "));
					d.owner.fTrailer.setItemByName("Prev", pr);

					d.owner.fTrailer.refresh();

					if (d.owner.FXRefStreamsUsed)
					{
						// A document read through cross-reference streams gets a new stream
						// section.
						d.owner.writeXrefStream(d.owner.fStream, newXRef, false);
					}
					else
					{
						// A hybrid document gets a stream for the new entries, plus tables. The
						// first table lists the entries and a free entry for the stream's own
						// number; a final table with no entries carries the trailer with XRefStm
						// and Prev.
						if ((d.owner.FXRefStreamObj != null) || (d.owner.getTrailer().getItemByName("XRefStm") instanceof TElPDFReal))
						{
							d.owner.getTrailer().removeItemByName("XRefStm");

							long xrefstreamofs = d.owner.fStream.getPosition();

							// xref_max is the stream's own object number, so Size is one more than
							// it.
							int xref_max = d.owner.writeXrefStream(d.owner.fStream, newXRef, true);
							d.owner.getTrailer().addInt("Size", xref_max + 1, true);

							long xrefofs = d.owner.fStream.getPosition();

							TElPDFXrefEntry xref_streamsect = new TElPDFXrefEntry(d.owner);

							xref_streamsect.ObjN = xref_max;
							xref_streamsect.GenN = 0xFFFF;
							xref_streamsect.Ofs = 0;

							newXRef.add_2(xref_streamsect);

							// Without splitting, this table ends at its trailer, and the final
							// table below adds startxref and %%EOF.
							d.owner.writeXrefTable(d.owner.fStream, newXRef, false, !d.owner.FSplitHybridReferenceSection);

							d.owner.getTrailer().addInt("XRefStm", xrefstreamofs, true);
							d.owner.getTrailer().addInt("Prev", xrefofs, true);

							newXRef.clear();

							if (d.owner.FSplitHybridReferenceSection)
							{
								// With splitting, the position after this table's end-of-file line
								// is kept for getLastHybridXrefPosition.
								d.owner.FLastHybridXrefPos = (int)(SBStreams.streamPosition(d.owner.fStream));
							}
						}

						// A plain table document gets one table holding the touched entries.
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
			
		case 1:
			{
				// Reassembly: the new file is built in a temporary stream.
				TElStream fo = createTemporaryStream(d);
				if (fo != null)
				{
					boolean freeTempStream = TSBBoolean.assign(d.owner.FFreeTempStream);
					
					// The field is cleared so that clear does not free the stream this method now
					// manages.
					d.owner.FTempStream = null;
					try
					{
						fo.setPosition(0);

						// stubVer becomes 0 only once the cross-reference table is written, and
						// only then is fStream replaced.
						int stubVer = 2;

						if (d.owner.fVersion > 0)
						{
							int minorVer;

							// Example: fVersion 170 gives minor 70, reduced to 7, so the header is
							// %PDF-1.7; 112 keeps the minor number 12.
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
							// With no known version, 1.4 is written, or 1.5 when cross-reference
							// streams were used.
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

						// Every object is loaded before writing; a load that triggered a rebuild
						// stops the loop, since the rebuild refills the root array.
						if (!d.owner.FXRefRebuilded)
						{
							for (int i = 0; i <= d.owner.fRoot.getCount() - 1; i++)
							{
								((TElPDFRef)d.owner.fRoot.getItem(i)).loadObj();
								if (d.owner.FXRefRebuilded)
									break;
							}
						}

						// The rewritten file has a single table, so the trailer's XRefStm is
						// dropped.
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
							for (int i = 0; i <= d.owner.fRoot.getCount() - 1; i++)
							{
								// a non-reference item aborts the save without writing anything back
								if (!(d.owner.fRoot.getItem(i) instanceof TElPDFRef))
									return;

								TElPDFRef rf = (TElPDFRef)d.owner.fRoot.getItem(i);
								if (rf.getObj() != null)
								{
									boolean skip = false;
									// A touched entry with offset 0 marks an object to leave out;
									// a match with any other offset keeps the object.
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
									// Offsets are positions in the new file.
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

									newXRef.add_2(xe);

									if (!d.owner.doProgress((int)(i * 100 / d.owner.fRoot.getCount())))
										throw new EElPDFError(720901, "Operation was interrupted by user");
								}
							}

							// Passing true writes one section with duplicates removed.
							d.owner.writeXrefTable(fo, newXRef, true, false);

							newXRef.clear();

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
							// The temporary stream is cut at the written end, fStream is resized
							// to match, and the new content is copied over it from offset 0.
							SBStreams.streamSetSize(fo, fo.getPosition());
							SBStreams.streamSetSize(d.owner.fStream, SBStreams.streamSize(fo));

							SBStreams.streamSetPosition(d.owner.fStream, 0);
							SBStreams.copyStream(fo, d.owner.fStream, 0, SBStreams.streamSize(fo), true);
						}
					}
					finally
					{
						// Freed only when this file created the stream or the handler set
						// FreeOnClose.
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

	/**
	 * Scans backward from offset c, never below loffset, for a line reading "%%EOF" or "%%".
	 * Returns the offset just past that line, or the stream size when none is found. Windows of up
	 * to 1024 bytes slide back as in readCrossRefs. Example: a "%%EOF" line at 5000 to 5004 gives
	 * 5005.
	 */
	public final long searchForEOFOffset(TElStream tmp, long c, long loffset)
	{
		long result = 0;

		final int buffersize = 1024;
		byte[] s = new byte[0];
		byte[] buffer = new byte[0]; // 1024 bytes as defined in buffersize
		long bs = SBStreams.streamSize(tmp);

		// The window is at most 1024 bytes and does not start below loffset.
		if (bs > buffersize)
			bs = buffersize;
		if ((c - bs) < loffset)
			bs = c - loffset;

		tmp.setPosition(c - bs);
		// c is now the file offset of buffer[0].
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
				// A line is examined when it starts at least 64 bytes into the window, or when the
				// window already starts at loffset and cannot slide any further.
				if (crpos >= 64 || loffset >= c)
				{
					// With no line break before it, the line starts at the buffer's start.
					long[] linePos = {crpos < 0 ? 0 : crpos};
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
						// c plus the index where the line ends in the window gives the absolute
						// offset after the marker.
						result = c + lastLine + lastLineSize;
						break;
					}
					i = prevLine;
				}
				else
				{
					// Otherwise the window slides back, keeping the current line at the end of the
					// new window; near the start of the file the search gives up.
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
						if (shift >= c)
							shift = c;

						// The slide stops at loffset.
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
		// Line end that pdf_eol returns and that save writes after headers and objects.
		FNewLine = value;
	}

	//////////////////////////////////////////////////////////////////////////
	public void setOnCreateTemporaryStream(TSBPDFCreateTemporaryStreamEvent value)
	{
		// The handler is copied into the existing field object.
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
		// A changed version flags the document for reassembly; only the reassembling save writes a
		// header.
		if (fVersion != value)
		{
			fVersion = value;
			FPromptReassemble = true;
		}
	}

	/**
	 * Builds and writes one cross-reference stream object for the entries in ar and returns that
	 * object's number. Each entry is 6 bytes, matching the W array [1 4 1]. Type 1 holds a 4-byte
	 * big-endian file offset and the low generation byte; an entry at offset 0 is written as a
	 * free type 0 entry. Type 2 holds a 4-byte object stream number and a 1-byte index.
	 */
	public final int writeXrefStream(TElStream f, ArrayList ar, boolean lastSection)
	{
		int result = 0;

		byte[] streamData = new byte[0];
		TElPDFStream fXRefStream = new TElPDFStream(this); // Stream;
		fXRefStream.fDict = new TElPDFDictionary(this); // Dict;
		fXRefStream.fDict.FParent = fXRefStream;
		TElPDFArray index = new TElPDFArray(this);
		index.setBetween(SBUtils.bytesOfString(AnsiString.fromString(" ").toString()));
		String oldNewLine = FNewLine;
		// FNewLine is empty while the Index array is filled, and restored before the trailer
		// entries are copied.
		FNewLine = "";
		// startx is where this stream object begins; it is recorded as the stream's own entry.
		int startx = (int)f.getPosition();
		byte[] s = new byte[0];
		s = (byte[])ArrayHelper.setLength(s, new byte[6],false,true);
		streamData = new byte[0];
		// Entries are written in object number order, and Index gets one "number 1" pair per
		// entry, so gaps need no filler.
		Collections.sort(ar, new TXrefSortByObj());
		try
		{
			result = 0;

			for (int k = 0; k <= ar.getCount() - 1; k++)
			{
				// result tracks the highest object number.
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
						s[0] = (byte)(o == 0 ? 0 : 1);
						s[1] = (byte)((o >>> 24) & 0xff);
						s[2] = (byte)((o >>> 16) & 0xff);
						s[3] = (byte)((o >>> 8) & 0xff);
						s[4] = (byte)(o & 0xff);
						s[5] = (byte)(((TElPDFXrefEntry)ar.getItem(k)).GenN & 0xff);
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
						s[5] = (byte)(((TElPDFXrefEntry)ar.getItem(k)).FStreamIndex & 0xff);
						break;
					}
				}
				streamData = SBBufferUtils.sbConcatArrays(streamData, s);
			}
			FNewLine = oldNewLine;
			fXRefStream.setBefore(SBUtils.bytesOfString(oldNewLine));
			fXRefStream.setCR2(SBUtils.bytesOfString(oldNewLine)); // to have the same presentation as everywhere
			// copy the trailer entries, except those describing the stream itself
			for (int j = 0; j <= fTrailer.getCount() - 1; j++)
			{
				// The old Size also bounds the new object number: a Size of 10 gives at least 9.
				if ((SBStrUtils.compareStr(fTrailer.getNames(j),"Size") == 0) && fTrailer.getItem(j) instanceof TElPDFReal)
				{
					if (result < (((TElPDFReal)fTrailer.getItem(j)).getIntValue() - 1))
						result = (int)(((TElPDFReal)fTrailer.getItem(j)).getIntValue() - 1);
				}
				else if (SBStrUtils.compareStr(fTrailer.getNames(j),"Index") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"W") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"Length") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"DecodeParms") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"Filter") != 0 && SBStrUtils.compareStr(fTrailer.getNames(j),"Type") != 0)
					fXRefStream.getDict().add(fTrailer.getNames(j), fTrailer.getItem(j));
			}
			// entry for the xref stream itself, at its own offset
			result++;
			// Example: entries 3 and 7 with a trailer Size of 10 make the stream object 10 and the
			// new Size 11.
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
			// Index, W, Type and Size are set here, after the trailer copy skipped them.
			fXRefStream.getDict().add("Index", index);
			TElPDFArray newstreamw = new TElPDFArray(this); // W;
			newstreamw.setBetween(SBUtils.bytesOfString(AnsiString.fromString(" ").toString()));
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
			// A last section gets no startxref; the caller writes a table after it that carries
			// one.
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
	 * Writes the xref keyword, the entries and the trailer dictionary, and, unless
	 * addExpandedXrefEntries is set, startxref with this table's offset and %%EOF. With
	 * incremental false, entries are grouped into subsections of consecutive object numbers; with
	 * true, they are deduplicated and written as one section from object 0.
	 */
	public final void writeXrefTable(TElStream f, ArrayList ar, boolean incremental, boolean addExpandedXrefEntries)
	{
		PdfCoreWriteXrefTableFrame state = new PdfCoreWriteXrefTableFrame();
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
			// The loop below starts a new subsection wherever adjacent entries in this order do
			// not have consecutive numbers.
			Collections.sort(state.ar, tk);
			// head and tail are 1-based list positions: head starts the open stripe, and tail is
			// the entry being checked.
			int head = 1;
			int tail = 1;
			// object number expected at tail; 0 while no stripe is open
			int objN = 0;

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
					// Example: numbers 3, 4, 5, 9 close the stripe 3 to 5 when 9 is reached, and 9
					// is written alone after the loop.
					if (objN != ((TElPDFXrefEntry)state.ar.getItem(tail - 1)).ObjN)
					{
						// end of contiguous object stripe detected
						writeSubsection(state, head - 1, tail - 2);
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

			int k = 0;
			while (k < state.ar.getCount() - 1)
			{
				// When numbers repeat, only the entry with the higher generation remains; k stays
				// put so the survivor is compared with the next entry.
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
			// The trailer's XRefStm is pointed at the stream object's current offset, or removed
			// when there is no such object.
			if (xrefStmObj != null && xrefStmObj instanceof TElPDFReal)
			{
				if (FXRefStreamObj != null)
					((TElPDFReal)xrefStmObj).setIntValue(FXRefStreamObj.FOffset);
				else
					getTrailer().removeItemByName("XRefStm");
			}

		}
		// An empty table still gets a "0 0" subsection header.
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
		// The trailer's stored text is written as it is.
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
			// startx is the offset of the xref keyword.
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
		SBStreams.streamWrite(state.f, SBConstants.CRLFByteArray);

	}

	/**
	 * Throws any Throwable without a throws clause: at the call site the type parameter is
	 * inferred as an unchecked type. Callers write "throw rethrow(e)" to satisfy the compiler,
	 * although the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
