package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

/*
* PDF document manager class. 
*/
public class TElPDFFile extends DestructibleObject {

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

	public TElPDFFile() {}

	/**
	 * Appends the first size bytes of buffer to FZlibOutputBuf, e.g. 10 bytes held plus size 4
	 * gives 14, with the new bytes at offset 10. Always returns true.
	 */
	public final boolean handleZlibOutput(byte[] buffer, int size, DestructibleObject param) {
		int oldLength = FZlibOutputBuf != null ? FZlibOutputBuf.length : 0;
		FZlibOutputBuf = (byte[])ArrayHelper.
				setLength(FZlibOutputBuf, new byte[oldLength + size], false, true);
		SBBufferUtils.sbMove(buffer, 0, FZlibOutputBuf, oldLength, size);
		return true;
	}

	public final void rebuildXRef(TElStream stream) {
		// Scans the whole stream, using its size as the limit.
		rebuildXRef(stream, SBStreams.streamSize(stream));
	}

	public TElPDFFile(TElStream aStream) {
		FOwnedObjects = new ArrayList();

		fStream = aStream;

		// The root list is kept sorted by reference and points back to this file.
		FXrefs = new TElPDFXRefs(this);
		TElPDFRefSortedArray rootArray = new TElPDFRefSortedArray(this);
		fRoot = rootArray;
		rootArray.FFile = this;
		rootArray.sp_after = new byte[0];

		fTouched = new ArrayList();
		fTrailer = null;

		// New files default to appending changes rather than reassembling.
		fAssembleType = TPDFAssembleType.atAppendChanges;
		FPromptReassemble = false;
		FXRefRebuilded = false;
		FXRefStreamsUsed = false;
		FXRefStreamObj = null;
		FNewLine = "\n";
		FZlibOutputBuf = new byte[0];
		FTempStream = null;
		TSBBoolean.assign(false).fpcDeepCopy(FFreeTempStream);

		FContainsObjectStreams = false;
		FSkipObjLoadingFromObjStream = false;
		FSplitHybridReferenceSection = false;
		fLastXrefPos = 0;
		FLastHybridXrefPos = 0;
		fVersion = 0;
	}

	static byte[] read1Obj$$511$searchForEndStream$$1570$sEndStream;

	public final boolean rebuildXRef(TElStream stream, long filePos) {
		$SBPDFCore$$_fpc_nestedvars$524 nestedVars = new $SBPDFCore$$_fpc_nestedvars$524();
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
			nestedVars.LastPosition = filePos;
			nestedVars.f = stream;

			// Entries from any earlier parse are dropped so the rebuilt table holds only what this
			// scan finds.
			if (FXrefs.getCount() > 0) {
				clearXrefs();
			}

			// Objects owned from here on were read by this scan; only those are checked for
			// cross-reference streams below.
			ownedItemsCount = FOwnedObjects.getCount();
			endPos = searchForEOFOffset(nestedVars.f,
					nestedVars.LastPosition, 0);

			// If the EOF marker lies beyond the scan limit, nothing is rebuilt and the result is
			// false.
			if (nestedVars.LastPosition < endPos) {
				return result;
			}

			nestedVars.f.setPosition(0);

			try {
				while (!(endPos <= pos)) {
					try {
						obj = read1Obj(nestedVars.f);

					} catch (Exception ee) {
						// When the default handler asks for it, the exception is rethrown rather
						// than recovered from.
						if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
							throw ee;
						}
						// first time - try to find the beginning of PDF
						// structures
						if (pos == 0) {
							// A failure on the first object may mean junk precedes the header, so
							// scanning restarts at the detected PDF start.
							pos = $rebuildXRef$1638$searchForPDFStart(nestedVars);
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
						b = (byte[])ArrayHelper.setLength(b, new byte[d], false, true);
						nestedVars.f.setPosition(pos);
						byte[][] readBuf = {b};
						SBStreams.streamRead(nestedVars.f, readBuf);
						b = readBuf[0];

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
							obj = readCrossRefStream(nestedVars.f, (int) xPrevPrev);

							FXRefStreamObj = obj;

							if (fTrailer == null) {
								fTrailer = ((TElPDFXRef) obj).fTrailer;
							}
						} else {
							if (rebuildXRef(nestedVars.f, pos)) {
								return result;
							}
							throw ee;
						}
					}

					// insert a new xref into list
					if (cmdPrev instanceof TElPDFReal && cmd instanceof TElPDFReal
							&& (obj instanceof TElPDFIndirect)) {
						FXrefs.addXRef((int) ((TElPDFReal) cmdPrev).getIntValue(), (int) ((TElPDFReal) cmd).getIntValue(),
								xPrev, false, true);
					}

					// shift all the positions for the next iteration
					xPrevPrev = xPrev;
					xPrev = posPrev;
					posPrev = pos;
					pos = nestedVars.f.getPosition();

					cmdPrev = cmd;
					cmd = obj;
				}
			} finally {
				byte[][] b1 = {b};
				SBUtils.releaseArray(b1);
				b = b1[0];
			}

			// trailer processing
			if ((fTrailer == null && (obj instanceof TElPDFXRef))) {
				fTrailer = ((TElPDFXRef) obj).fTrailer;
			}

			// read the remaining objects up to the end of the stream
			while (SBStreams.streamSize(nestedVars.f) > pos) {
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
				if (!(FOwnedObjects.getItem(i) instanceof TElPDFObject)) { 
					continue;
				}
				TElPDFObject item = (TElPDFObject) FOwnedObjects.getItem(i); 

				if ((item instanceof TElPDFStream) && 
						((TElPDFStream) item).getDict() != null
						&& SBPDFCore.getNameObjectFromDictionary(((TElPDFStream) item).getDict(), "Type", "", false).equals("XRef")) {
					try {
						processCrossRefStream((TElPDFStream)item);
					} catch (Exception ee) {
						if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
							throw ee;
						}
					}
				}
			}
			FPromptReassemble = true;
			FXRefRebuilded = true;
			// Root objects are re-read against the new table only when some were already loaded.
			if (fRoot.getCount() > 0) {
				fRoot.clear();
				readRootObjs();
			}
			result = true;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
		return result;
	}

	static {
		ArrayHelper.fillBytes(9, "\u656e\u6473\u7472\u6561\u6d00",
				read1Obj$$511$searchForEndStream$$1570$sEndStream = new byte[9]);
		fpc_init_typed_consts_helper();
	}

}
