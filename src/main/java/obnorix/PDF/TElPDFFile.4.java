package obnorix.PDF;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPDFFile extends DestructibleObject {

	/**
	 * Parses a stream body that follows its dictionary. It records the EOL after "stream", the
	 * data offset and length, and the whitespace and keyword that close it. When the Length entry
	 * does not lead to "endstream", it searches for the real end.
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
		result = new TElPDFStream(state.file);
		
		if (state.eof) {
			throw new EElPDFParseError(720911, "Unexpected EOF");
		}
		
		// Room for at most a CR followed by an LF after the "stream" keyword.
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
			before = (byte[])ArrayHelper.resize(before, new byte[beforeSize], false, true);
			/* Reading stream size; isRefDirect is set when no Length value is available */
			isRefDirect = true;
			lengthObj = dict.getItemByName("Length");
			if (lengthObj instanceof TElPDFRef) {
				TElPDFIndirect ind = null;
				ind = state.file.loadObjByRef(state.f,
					((TElPDFRef)lengthObj).getObjNumber(), ((TElPDFRef)lengthObj).getGenNumber());
				if (ind != null) {
					isRefDirect = false;
					lengthObj = ind.getObj();
				}
			}
			else if (lengthObj != null) {
				isRefDirect = false;
			}
			// Length must resolve to an integer; any other type is rejected unless no length is
			// available at all.
			if (!((lengthObj instanceof TElPDFReal) && (((TElPDFReal)lengthObj).getIsInt())) && !isRefDirect) {
				throw new EElPDFParseError(720914,"Illegal stream dictionary");
			}
			// Six bytes for "stream" plus the captured EOL bytes.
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
			result.FData = SBBufferUtils.cloneArray(buf);
			result.FStreamLoaded = false;
			if (isRefDirect) {
				result.FStreamSize = 0;
			}
			else {
				result.FStreamSize = (long)(((TElPDFReal)lengthObj).getIntValue());
			}
			
			// state.c already holds the first data byte read ahead, so the data starts one byte
			// before the current position.
			result.FStreamOffset = (long)(state.f.getPosition() - 1);
			
			streamLength = SBStreams.streamSize(state.f);
			
			// A length that reaches the end of the file is dropped. The terminator stays empty, so
			// the search below always runs.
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
				
				buf = new byte[0];
				buf = (byte[])ArrayHelper.resize(buf, new byte[16], false, true);
				/* reading stream terminator */
				readNextChar(state);
				result.setBefore(before);
				before = getWhile(state, new fcnd(SBPDFCore.class,"cndSps", new Class[]{byte.class}), true, null);
				// Data running straight into the keyword is recorded with the default EOL.
				if ((before == null) || ((int)(Object)(before.length) == 0)) {
					before = state.file.pdf_eol();
				}
				result.setCR2(before);
				{
					byte[][]  ref4 = new byte[1][];
					ArrayHelper.initElements(ref4, 0);
					ref4[0] = buf;
					bufSize = SBPDFCore.addB(ref4, 0, before);
					buf = ref4[0];
				}
				terminator = getWhile(state, new fcnd(SBPDFCore.class,"cndNsps", new Class[]{byte.class}), true, null);
				{
					byte[][]  ref5 = new byte[1][];
					ArrayHelper.initElements(ref5, 0);
					ref5[0] = terminator;
					SBPDFUtils.trimArray(ref5);
					terminator = ref5[0];
				}
			}
			relen = SBBufferUtils.compareMem(terminator, SBUtils.bytesOfString("endstream"));
			if (!relen) {
				/* Stream length field is wrong! :( */
				relen = SBBufferUtils.compareMem(terminator, SBUtils.bytesOfString("endobj"));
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
				// Only reachable after "endobj". The declared length is kept, and "endstream" with
				// default EOLs is written on output.
				if (pos < 0) { 
					/* 'endstream' not found: default EOLs are assumed */
					dataPos = result.FStreamOffset + result.FStreamSize;
					state.f.setPosition(dataPos);
					buf = new byte[0];
					buf = (byte[])ArrayHelper.resize(buf, new byte[16], false, true);
					readNextChar(state);
					result.setBefore(state.file.pdf_eol());
					result.setCR2(state.file.pdf_eol());
					{
						byte[][]  ref6 = new byte[1][];
						ArrayHelper.initElements(ref6, 0);
						ref6[0] = buf;
						bufSize = SBPDFCore.addB(ref6, 0, state.file.pdf_eol());
						buf = ref6[0];
					}
					terminator = SBUtils.bytesOfString("endstream");
				}
				else {
					/* searching for eol characters before 'endstream' */
					result.FStreamSize = pos;
					dataPos = result.FStreamOffset + result.FStreamSize;
					state.f.setPosition(dataPos);
					buf = new byte[0];
					buf = (byte[])ArrayHelper.resize(buf, new byte[16], false, true);
					/* reading stream terminator */
					readNextChar(state);
					before = getWhile(state, new fcnd(SBPDFCore.class,"cndSps", new Class[]{byte.class}), true, null);
					if ((before == null) || ((int)(Object)(before.length) == 0)) {
						before = state.file.pdf_eol(); 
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
				// FEndData is the EOL before the terminator followed by the terminator itself.
				actualSize = SBPDFCore.addB(ref13, bufSize, terminator);
				buf = ref13[0];
			}
			result.FEndData = SBBufferUtils.cloneArray(buf, 0, (int)(Object)(actualSize));
			result.setAfter(getWhile(state, new fcnd(SBPDFCore.class,"cndSps", new Class[]{byte.class}), true, null));
			result.setDict(dict);
			dict.FParent = result;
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

}


/* namespace obnorix.PDF */
