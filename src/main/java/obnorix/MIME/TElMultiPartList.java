/*
 * Represents a multipart MIME body as an ordered list of child message parts, set up as
 * multipart/mixed by both constructors. parse reads the boundary from the header and walks the
 * stream one boundary at a time. For each section it parses a header and lets createPartForHeader
 * build the child, which then parses its own body; it can also keep a memory copy of the source so
 * the list can later be written back byte for byte. assemble writes the header, the boundaries and
 * each child's own output into a buffer, calling the optional message part handler before and
 * after every stage. The buffer is copied to the output only when assembling was not cancelled and
 * did not fail, and the list frees its children in clear and Destroy.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElMultiPartList extends TElMessagePart {

	static {
		// The helper is empty, so loading the class runs no other initialisation.
		fpc_init_typed_consts_helper();
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElMultiPartList create(Class virtualClass) {
		// The static method named create__fpcvirtualclassmethod__ is resolved on virtualClass, so
		// a subclass passed here can supply its own construction; the configured invoker is
		// deep-copied into the empty one before it is called.
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(virtualClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	public static TElMultiPartList create__fpcvirtualclassmethod__(Class virtualClass) {
		return new TElMultiPartList();
	}

	public static TElMultiPartList create(Class virtualClass, TElMessage message, TElMessagePart parent) {
		// Same dispatch as the parameterless create, except that message and parent are passed on
		// to the resolved method.
		CreateWithArgsInvoker invoker = new CreateWithArgsInvoker();
		new CreateWithArgsInvoker(virtualClass, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, TElMessage.class, TElMessagePart.class}).fpcDeepCopy(invoker);
		return invoker.invoke(message, parent);
	}
	public static TElMultiPartList create__fpcvirtualclassmethod__(Class virtualClass, TElMessage message, TElMessagePart parent) {
		return new TElMultiPartList(message, parent);
	}

	/**
	 * Child parts in their order in the body; the list owns them, so clear and Destroy free every
	 * entry, while deletePart frees one only when asked.
	 */
	protected ArrayList fParts;
	
	public TElMultiPartList() {
		super();

		fParts = new ArrayList();
		setContentType(SBMIME.cwsMultipart, true);
		setContentSubtype(SBMIME.cwsMixed, true);
	}
	
	public TElMultiPartList(TElMessage message, TElMessagePart parent) {
		// Unlike the default constructor, this one also attaches the list to its message and
		// parent once the content type is set.
		fParts = new ArrayList();
		setContentType(SBMIME.cwsMultipart, true);
		setContentSubtype(SBMIME.cwsMixed, true);
		initMessageAndParent(message, parent);
	}
	
	@Override
	public void deletePart(int index, boolean release) {
		// getPart returns null for an index outside 0..count-1, so such an index removes nothing
		// and frees nothing.
		TElMessagePart part = getPart(index);
		if (part != null) {
			fParts.removeAt(index);
			if (release) {
				SBUtils.freeAndNil(new Object[] {part});
			}
		}
	}

	@Override
	public void deletePart(TElMessagePart part, boolean release) {
		// The part is removed from the list, and when release is set it is freed through
		// freeAndNil.
		if (part != null) {
			fParts.remove(part);
			if (release) {
				SBUtils.freeAndNil(new Object[] {part});
			}
		}
	}

	@Override
	public int getData(TByteArrayConst memory, TSBInteger size) {
		// A multipart list has no body of its own, so it reports empty data and a size of 0 along
		// with the status recorded by parse.
		memory.Data = new byte [0];
		TSBInteger.assign(0).fpcDeepCopy(size);
		return fParsingResult;
	}

	@Override
	public int getData(TSBString value) {
		TSBString.assign("").fpcDeepCopy(value);
		return fParsingResult;
	}

	@Override
	public int getDataSize(TSBInteger size) {
		TSBInteger.assign(0).fpcDeepCopy(size);
		return fParsingResult;
	}

	@Override
	public void setData(String value) {
		// Each call wraps the data in a new plain child part, so calling it twice gives two parts.
		// The part is added to the list before its data is set, so it stays in the list even if
		// its setData throws.
		TElMessagePart part = new TElMessagePart(fMessage, this);
		fParts.add_2(part);
		part.setData(value);
	}

	@Override
	public void setData(TElStream source, int streamPosition, boolean sourceMustExist) {
		// Same pattern as setData(String): a new child is appended, then it reads its data from
		// the stream.
		TElMessagePart part = new TElMessagePart(fMessage, this);
		fParts.add_2(part);
		part.setData(source, streamPosition, sourceMustExist);
	}

	@Override
	public void setData(byte [] memory, int offset, int len) {
		// Same pattern again, with the child taking len bytes of memory starting at offset.
		TElMessagePart part = new TElMessagePart(fMessage, this);
		fParts.add_2(part);
		part.setData(memory, offset, len);
	}
	
    public final static String replaceNonNumber(String val)
    {
        String res;

        // A null input returns null and an empty one returns it unchanged, since the loop then
        // runs zero times. Positions are 1-based, as setChar expects. Example: "4.5E-1" becomes
        // "405001", because '.', 'E' and '-' are each replaced by '0'.
        res = val;
        int len = (res == null) ? 0 : res.length();
        for (int ordVar = 1; ordVar <= len; ordVar++)
        {
        	// every character outside '0'..'9' becomes '0'
        	int digit = (ArrayHelper.toAnsiByte(res.charAt(ordVar - 1)) & 0xff) - 0x30;
        	if (digit < 0 || digit > 9)
            {
            	res = ArrayHelper.setChar(res, ordVar, (char)0x30);
            }
        }
        return res;
    }

	
	/**
	 * Empty body; the static initialiser calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	
	public static String generateBoundary() {
		String[] result = new String[1];
		ArrayHelper.initStrings(result, 0);
		result[0] = "";
        // Six pieces are joined: a fixed prefix, a random number zero-padded to at least three
        // digits, "_", another random number padded to four digits, "_", and the current UTC OLE
        // date with every non-digit turned to '0'. Example: random values 7 and 42 give
        // "----=_NextPart_007_0042_" followed by the date digits.
        String[] tmpArr0 = new String[6];
        ArrayHelper.initStrings(tmpArr0, 0);
        tmpArr0[0] = "----=_NextPart_";
        tmpArr0[1] = SBStrUtils.intToStrPadLeft(ArrayHelper.random(1000), 3, (char)0x30);
        tmpArr0[2] = "_";
        tmpArr0[3] = SBStrUtils.intToStrPadLeft(ArrayHelper.random(10000), 4, (char)0x30);
        tmpArr0[4] = "_";
        tmpArr0[5] = replaceNonNumber(new Double(SBDateUtils.dateTimeToOADate(SBDateUtils.dateTimeUtcNow())).toString());
        ArrayHelper.concat(result, tmpArr0);

		return result[0];
	}

	@Override
	public String getContentType() {
		return super.getContentType();
	}

	/**
	 * A list answers true here and false to every media-type test below, whatever its content
	 * subtype is.
	 */
	@Override
	public boolean isMultipart() {
		return true;
	}

	@Override
	public boolean isAudio() {
		return false;
	}

	@Override
	public boolean isImage() {
		return false;
	}

	@Override
	public boolean isVideo() {
		return false;
	}

	@Override
	public boolean isText() {
		return false;
	}

	@Override
	public boolean isTextPlain() {
		return false;
	}

	@Override
	public boolean isMessage() {
		return false;
	}

	@Override
	public int getPartsCount() {
		// Returns 0 when fParts is null, unlike getPart, which reads the list without checking it.
		return fParts == null ? 0 : fParts.getCount();
	}

	@Override
	public TElMessagePart getPart(int index) {
		if (index < 0 || fParts.getCount() <= index) {
			return null;
		}
		else {
			return (TElMessagePart)(fParts.getItem(index));
		}
	}

	@Override
	public TElMessagePart getAttachment(int index0) {
		// rem counts down through the attachments that precede the requested one. Example: for
		// parts [attachment A, multipart holding 2 attachments, attachment B] and index 3, A
		// leaves rem 2; the multipart has 2 attachments, which is not more than 2, so rem becomes
		// 0; B is then returned.
		int i, j, rem = index0;
		TElMessagePart part;
		if (index0 < 0) {
			return null;
		}
		for (i = 0, j = fParts.getCount() - 1; i <= j; i ++) {
			part = getPart(i);
			if (!part.isMultipart()) {
				if (part.isAttachment()) {
					if (rem == 0) {
						return part;
					}
					else {
						rem --;
					}
				}
			}
			else {
				int ascnt = part.getAttachmentsCount();
				// The target lies inside this nested multipart, so the search continues in it with
				// the remaining offset.
				if (ascnt > rem) {
					return part.getAttachment(rem);
				}
				else {
					rem -= ascnt;
				}
			}
		}
		return null;
	}

	@Override
	public int getAttachmentsCount() {
		int result = 0, i, j;
		TElMessagePart part;
		// Attachment counts of nested multiparts are added recursively, so the total matches the
		// numbering used by getAttachment.
		for (i = 0, j = getPartsCount() - 1; i <= j; i ++) {
			part = getPart(i);
			if (part != null) {
				if (!part.isMultipart()) {
					if (part.isAttachment()) {
						result ++;
					}
				}
				else {
					result += part.getAttachmentsCount();
				}
			}
		}
		return result;
	}

	@Override
	public int parse(TElMessageHeader header, TElStream dataStream, String rootBoundary, String headerCharset, String bodyCharset, short dataEncoding, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean skipEmbeddedMessages) {
		TElMessagePart part = null;
		TElMessagePart lastPart = null;
		TElMessageHeader hdr = null;
		TElStream dataContentStream = dataStream;
		boolean doMultiStep;
		TSBBoolean skip = new TSBBoolean();
		TSBBoolean abort = new TSBBoolean();
		int lastPartContentSize, result;
		
		result = 0;
		// Old children are freed and the previous header is replaced by the given one, which the
		// list now owns.
		clear();
		setOptions(dataEncoding);
		SBUtils.freeAndNil(new Object[] {this.fHeader});
		this.fHeader = header;
		TSBBoolean.assign(false).fpcDeepCopy(abort);
		fHeaderCharset = headerCharset;
		fBodyCharset = bodyCharset;
		fIgnoreHeaderNativeCharset = ignoreHeaderNativeCharset;
		fIgnoreBodyNativeCharset = ignoreBodyNativeCharset;
		String boundary = SBMIME.getBoundaryFromHeader(header);
		// Bit 8 of the message's extended options lets a boundary be found where it is not
		// correctly placed.
		boolean allowMisplacedBoundaryValue = (fMessage != null) && ((fMessage.FExtendedOptions & 8) == 8);
		long contentPosBegin = dataStream.getPosition();
		if (FDisposeStream) {
			Object[] tmpArr0 = {fStream};
			SBUtils.freeAndNil(tmpArr0);
			fStream = (TElStream) tmpArr0[0];
		}
		
		// bit 1 of fOptions: the source data of the parts is kept in fStream
		if ((getMessagePartHandler() != null) && this.getMessagePartHandler().mustStoreMultiPartSourceData() && ((fOptions & 1) == 0)) {
			// The rest of dataStream is copied into a memory stream the list owns, and parsing
			// then runs on that copy from position 0. Child positions therefore count from the
			// start of the copy, and assemble can later re-read the exact source bytes.
			TElCustomMIMEStream sourceCopy = new TElMemoryMIMEStream();
			fStream = sourceCopy;
			FDisposeStream = true;
			if ((fOptions & 1) == 0) {
				fOptions |= 1;
			}
			long orgDataStreamPos = dataStream.getPosition();
			{
				sourceCopy.copyFrom(dataStream, dataStream.getLength() - orgDataStreamPos);
			}
			fStreamPosBegin = 0;
			fStream.setPosition(0);
			dataContentStream = fStream;
		}
		else {
			// Parsing runs directly on the caller's stream, with the list's start taken from the
			// stream's current position.
			fStream = dataStream;
			fStreamPosBegin = (int) contentPosBegin;
			fBodyLen = -1;
			FDisposeStream = false;
		}
		
		// This holds the stream position where the previous child ended, so that child's body
		// length can be set once the next boundary has been found.
		lastPartContentSize = (int) dataContentStream.getPosition();
		doMultiStep = true;
		try {
			while (doMultiStep && (SBStreams.streamSize(dataContentStream) > SBStreams.streamPosition(dataContentStream))) {
				int size;
				{
					int[] chars = new int[1];
					// The finish flag ends the list; chars is the length of the boundary that was
					// matched, and 0 means no further boundary was found.
					boolean finish = TElMessagePart.findBoundaryValue(dataContentStream, boundary, allowMisplacedBoundaryValue, chars);
					size = chars[0];
					if (finish) {
						doMultiStep = false;
						continue;
					}
				}

				if (size != 0) {
					if (lastPart != null) {
						// A child's body length is recorded only when source data is kept or
						// owned, because only then is the length used to re-read the bytes.
						if (((fOptions & 1) == 1) || FDisposeStream) {
							lastPart.fBodyLen = lastPartContentSize - lastPart.fStreamPosBegin;
						}
					}
					hdr = new TElMessageHeader();
					try {
						if (fMessage != null) {
							// Bits 2 and 4 of the extended options control long header lines and
							// parameter combining in each child's header.
							hdr.setAllowLongLines((fMessage.FExtendedOptions & 2) == 2);
							hdr.setCombineParameters((fMessage.FExtendedOptions & 4) == 4);
						}
						// The header's own start and length in the stream are recorded so that
						// assemble can copy the raw header back out.
						hdr.fStreamPosBegin = (int) dataContentStream.getPosition();
						AnsiString headerStrings;
						if (fMessage != null) {
							headerStrings = SBMIME.getHeaderFromStream(dataContentStream, fMessage.getMaxHeaderSize());
						} else {
							headerStrings = SBMIME.getHeaderFromStream(dataContentStream);
						}
						hdr.fBodyLen = (int)(dataContentStream.getPosition() - hdr.fStreamPosBegin);
						String[] tmpArr104 = new String[1];
						ArrayHelper.initStrings(tmpArr104, 0);
						tmpArr104[0] = fHeaderCharset;
						hdr.parse(headerStrings, tmpArr104, fIgnoreHeaderNativeCharset);
						
						AnsiString[] tmpArr4 = new AnsiString[1];
						ArrayHelper.initObjects(tmpArr4, 0);
						tmpArr4[0] = headerStrings;
						SBUtils.releaseString(tmpArr4);
						
						// The part class is chosen from the parsed header, and the child then
						// reads its body up to the next occurrence of the same boundary.
						part = TElMessagePart.createPartForHeader(hdr, fMessage, this);
						result = part.parse(hdr, dataContentStream, boundary, fHeaderCharset, fBodyCharset, fOptions, fIgnoreHeaderNativeCharset, fIgnoreBodyNativeCharset, skipEmbeddedMessages);
					}
					catch (Throwable e) {
						// On failure the header is freed here, because no part has taken ownership
						// of it yet.
						Object[] tmpArr5 = {hdr};
						SBUtils.freeAndNil(tmpArr5);
						hdr = (TElMessageHeader) tmpArr5[0];
						throw rethrow(e);
					}
					// the header now belongs to the part
					hdr = null;
					if ((fOptions & 1) == 1) {
						lastPartContentSize = (int) dataContentStream.getPosition();
						lastPart = part;
					}
					fParts.add_2(part);
					part = null;
				}
				else {
					// No boundary followed, so the remaining data becomes a headerless plain part.
					// It starts where the last child ended, or at the list's start when there are
					// no children, and it is parsed with an empty boundary and the caller's
					// dataEncoding.
					part = new TElMessagePart(fMessage, this);
					long pos = 0;
					if (fParts.getCount() != 0) {
						pos = getPart(fParts.getCount() - 1).fStreamPosBegin + getPart(fParts.getCount() - 1).fBodyLen;
						SBStreams.streamSetPosition(dataContentStream, pos);
					}
					else {
						pos = fStreamPosBegin;
						SBStreams.streamSetPosition(dataContentStream, pos);
					}
					result = part.parse(null, dataContentStream, SBStrUtils.EmptyString, fHeaderCharset, fBodyCharset, dataEncoding, fIgnoreHeaderNativeCharset, fIgnoreBodyNativeCharset, skipEmbeddedMessages);
					fParts.add_2(part);
					part = null;
					// a part without its own header ends the list
					doMultiStep = false;
				}
			}
			// The list's body length is measured from its start up to where parsing stopped.
			fBodyLen = (int) (dataContentStream.getPosition() - fStreamPosBegin);
		}
		catch (Exception e) {
			// When the default handler returns true the error is rethrown at once. Otherwise the
			// part, the header and any owned stream are released first and the error is still
			// rethrown. The header is cleared first if the part already holds it, so it is not
			// freed twice.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw rethrow(e);
			}
			if (part != null && hdr == part.fHeader) {
				hdr = null;
			}
			SBUtils.freeAndNil(new Object[] {part});
			SBUtils.freeAndNil(new Object[] {hdr});
			if (FDisposeStream) {
				Object[] tmpArr6 = {fStream};
				SBUtils.freeAndNil(tmpArr6);
				fStream = (TElStream) tmpArr6[0];
			}
			fStream = null;
			throw rethrow(e);
		}
		
		if (rootBoundary != null && rootBoundary.length() > 0) {
			int chars;
			{
				int[] chars2 = new int[1];
				TElMessagePart.findBoundaryValue(dataContentStream, rootBoundary, allowMisplacedBoundaryValue, chars2);
				chars = chars2[0];
			}
			// The stream is moved back by the length of the enclosing boundary, so the parent's
			// own parse finds that boundary again. Example: a match of 30 characters moves the
			// position back 30.
			long newPos = (int) dataContentStream.getPosition() - chars;
			dataContentStream.setPosition(newPos);
		}

		if ((getMessagePartHandler() != null) && skipEmbeddedMessages) {
			TSBBoolean.assign(false).fpcDeepCopy(skip);
			result = getMessagePartHandler().decode(dataContentStream, rootBoundary, headerCharset, bodyCharset, dataEncoding, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, skipEmbeddedMessages, skip, abort);
		}
		if (FDisposeStream) {
			// The owned copy is cut at the current position, so it holds only this list's bytes.
			if (dataContentStream.getPosition() < dataContentStream.getLength()) {
				dataContentStream.setLength(dataContentStream.getPosition());
			}
		}
		if (((fOptions & 1) == 0) && !FDisposeStream) {
			// When the source is neither kept nor owned, the stream reference is dropped and -1
			// marks the start and length as unknown.
			fStream = null;
			fStreamPosBegin = -1;
			fBodyLen = -1;
		}
		// The first nonzero status is kept in fParsingResult, while the value returned is the last
		// one produced by a child or the handler.
		if (fParsingResult == 0) {
			fParsingResult = result;
		}
		return result;
	}

	@Override
	public int assemble(TElStream stream, String defaultCharset, TElHeaderEncoding encoding, String headerCharset, String bodyCharset, boolean ignoreHeadernativeCharset) {
		int result = 0;
		String boundary = "";
        int index = 0;
		TAnsiStringMIMEStream content = null;
		
		TElMessagePart part;
		TSBBoolean skip = new TSBBoolean();
		TSBBoolean abort = new TSBBoolean();
		boolean finish = false;
		boolean completed = false;
		AnsiString encoded = SBUtils.emptyAnsiString();
		byte [] encodedArr = new byte [0];

		// In this mode the bytes stored by parse are copied unchanged: the header from its
		// recorded start plus the body. Example: a header at 100 with length 50 and fBodyLen 400
		// gives 450 bytes read from offset 100. With no stored stream the result is 3; without a
		// header position, only the body is copied, from fStreamPosBegin.
		if (ignoreHeadernativeCharset) {
			// the stored source data is copied unchanged
			if (fStream == null) {
				result = 3;
			}
			else {
				long offset;
				long size;
				if (fHeader != null && fHeader.fStreamPosBegin >= 0) {
					offset = fHeader.fStreamPosBegin;
					size = fHeader.fBodyLen;
				} 
				else {
					offset = -1;
					size = 0;
				}
				if (offset < 0) {
					offset = fStreamPosBegin;
				}
				size += fBodyLen;

				if (offset >= 0 && size > 0) {
					fStream.setPosition(offset);
					int len = (int) size;
					encodedArr = (byte[]) ArrayHelper.resize(encodedArr, new byte[len], false, true);
					fStream.read(encodedArr, 0, len);
					stream.write(encodedArr, 0, len);
				}
				result = 0;
			}
			return result;
		}

		if (fParts != null) {
			for (index = 0; index <= fParts.getCount() - 1; index ++) {
				// Null entries are removed, and index steps back so the entry that moved into the
				// freed slot is still checked.
				if (fParts.getItem(index) == null) {
					fParts.removeAt(index);
					index --;
					
					result = 0;
				}
			}
		}

		TSBBoolean.assign(false).fpcDeepCopy(abort);
		
		String chs = "";
		// The list's own charset is used when it is set; otherwise the caller's default is used.
		if (!SBStrUtils.stringIsEmpty(getCharset())) {
		  chs = getCharset();
		}
		else {
		  chs = defaultCharset; 
		}
		// All output is buffered in content and is written to stream only in the finally block,
		// and only when assembling was not marked finished by an error or by the handler.
		content = new TAnsiStringMIMEStream();
		try {
			try {
				// leaving this block early means the handler aborted assembling
				assembling:
				{
					if (fMessagePartHandler != null) {
						TSBBoolean.assign(false).fpcDeepCopy(skip);
						result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astBefore, -1, SBStrUtils.EmptyString, skip, abort);
						if (TSBBoolean.assign(abort)) {
							break assembling;
						}
					}
					// A missing boundary is generated and saved into the Content-Type header
					// before the header is written, so the header and the body use the same value.
					boundary = getBoundary();
					if (boundary == null || boundary.length() == 0) {
						boundary = generateBoundary();
						setBoundary(boundary);
					}
					// Bit 0x10 of the extended options puts the chosen charset into the
					// Content-Type header.
					if ((fMessage != null) && ((fMessage.getExtendedOptions() & 0x10) == 0x10) && !SBStrUtils.stringIsEmpty(chs) && !ignoreHeadernativeCharset) {
						TElMessageHeaderField header = getHeader().getField("Content-Type", 0); 
						if (header != null) {
							header.setParamValue("charset", chs);
						}
					}
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					
					if (fMessagePartHandler != null) {
						// With a handler present, any Content-Transfer-Encoding field is removed
						// from the header before it is written.
						TElMessageHeaderField field = fHeader.getField(SBMIME.cwsContentTransferEncoding, 0);
						if (field != null) {
							fHeader.getHeaderFields().remove(field);
							SBUtils.freeAndNil(new Object[] {field});
						}
						result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astHeaderBefore, -1, boundary, skip, abort);
						if (TSBBoolean.assign(abort)) {
							break assembling;
						}
					}
					if (TSBBoolean.not(skip)) {
						AnsiString[] tmpArr1 = new AnsiString[1];
						ArrayHelper.initObjects(tmpArr1, 0);
						tmpArr1[0] = encoded;
						result = fHeader.assemble(tmpArr1, chs, encoding, fMessagePartHandler);
						AnsiString headerText = tmpArr1[0];
						// An extra CRLF after the header text makes the blank line that separates
						// the header from the body.
						encoded = SBStrUtils.sbConcatAnsiStrings(headerText, AnsiString.of("\r\n"));
						AnsiString[] tmpArr2 = new AnsiString[1];
						ArrayHelper.initObjects(tmpArr2, 0);
						tmpArr2[0] = headerText;
						SBUtils.releaseString(tmpArr2);
						SBMIMEStream.writeStringToStream(encoded, content, 1, -1);
						AnsiString[] tmpArr3 = new AnsiString[1];
						ArrayHelper.initObjects(tmpArr3, 0);
						tmpArr3[0] = encoded;
						SBUtils.releaseString(tmpArr3);
						encoded = tmpArr3[0];
					}

					if (fMessagePartHandler != null) {
						TSBBoolean.assign(false).fpcDeepCopy(skip);
						result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astHeaderAfter, -1, boundary, skip, abort);
						if (TSBBoolean.assign(abort)) {
							break assembling;
						}
					}
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					
					if (fMessagePartHandler != null) {
						result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astBodyBefore, -1, boundary, skip, abort);
						if (TSBBoolean.assign(abort)) {
							break assembling;
						}
					}
					if (TSBBoolean.not(skip)) {
						// Only a top-level list assembled without a handler writes a preamble
						// line: either SBMIME.cCapMultiPart or the message's own MIME prefix.
						if (fParent == null && fMessagePartHandler == null) {
							if (fMessage == null || SBStrUtils.stringIsEmpty(fMessage.FMIMEPrefix)) {
								SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBMIME.cCapMultiPart), content, 0, -1);
							}
							else {
								AnsiString temp = SBUtils.ansiStringOfString(fMessage.FMIMEPrefix);
								SBMIMEStream.writeStringToStream(temp, content, 1, -1);
								AnsiString[] tmpArr43 = new AnsiString[1];
								ArrayHelper.initObjects(tmpArr43, 0);
								tmpArr43[0] = temp;
								SBUtils.releaseString(tmpArr43);
							}
							SBMIMEStream.writeStringToStream(AnsiString.of("\r\n"), content, 1, -1);
						}
						SBMIMEStream.writeStringToStream(AnsiString.of("--"), content, 1, -1);
						
						AnsiString topBoundary = SBUtils.ansiStringOfString(boundary);
						SBMIMEStream.writeStringToStream(topBoundary, content, 1, -1);
						AnsiString[] tmpArr44 = new AnsiString[1];
						ArrayHelper.initObjects(tmpArr44, 0);
						tmpArr44[0] = topBoundary;
						SBUtils.releaseString(tmpArr44);
						encoded = tmpArr44[0];

						SBMIMEStream.writeStringToStream(AnsiString.of("\r\n"), content, 1, -1);

						if (fMessagePartHandler != null) {
							TSBBoolean.assign(false).fpcDeepCopy(skip);
							result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astBodyAfterFirstBoundary, -1, boundary, skip, abort);
							if (TSBBoolean.assign(abort)) {
								break assembling;
							}
						}
						if (fParts != null && fParts.getCount() > 0) {
							// The running size restarts at 0 on every third part and whenever it
							// has passed 512000. Example: parts that write 100, 200 and 300 bytes
							// give running sizes of 100, 300 and then 300 again, because the third
							// part starts from 0.
							int streamedMessageSizeLimit = 512000;
							// running size of the assembled parts
							long currentContentSize = 0;
							long partContentSize = 0;
							
							for (index = 0; index <= fParts.getCount() - 1; index ++) {
								if ((index + 1) % 3 != 0 && currentContentSize <= streamedMessageSizeLimit) {
									partContentSize = currentContentSize;
								}
								else {
									partContentSize = 0;
								}
								long lastPos = content.getPosition();
								part = (TElMessagePart) fParts.getItem(index);
								TSBBoolean.assign(false).fpcDeepCopy(skip);
								if (fMessagePartHandler != null) {
									result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astBodyPartBefore, index, boundary, skip, abort);
									if (TSBBoolean.assign(abort)) {
										break assembling;
									}
								}
								if (TSBBoolean.not(skip)) {
									// Among part results, the first nonzero one is kept; a handler
									// callback after it still overwrites result.
									int res = part.assemble(content, defaultCharset, encoding, headerCharset, bodyCharset, ignoreHeadernativeCharset);
									if (result == 0) {
										result = res;
									}
								}
								SBMIMEStream.writeStringToStream (AnsiString.of("\r\n"), content, 1, -1);
								TSBBoolean.assign(false).fpcDeepCopy(skip);
								if (fMessagePartHandler != null) {
									result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astBodyPartAfter, index, boundary, skip, abort);
									if (TSBBoolean.assign(abort)) {
										break assembling;
									}
								}
								if (TSBBoolean.not(skip)) {
									SBMIMEStream.writeStringToStream(AnsiString.of("--"), content, 1, -1);

									AnsiString bound = SBUtils.ansiStringOfString(boundary);
									SBMIMEStream.writeStringToStream(bound, content, 1, -1);
									AnsiString[] tmpArr45 = new AnsiString[1];
									ArrayHelper.initObjects(tmpArr45, 0);
									tmpArr45[0] = bound;
									SBUtils.releaseString(tmpArr45);
									encoded = tmpArr45[0];
									// Only the last part's closing delimiter gets a trailing "--".
									// Example: two parts give "--B\r\n" part1 "\r\n--B\r\n" part2
									// "\r\n--B--\r\n".
									if (fParts.getCount() - 1 == index) {
										SBMIMEStream.writeStringToStream(AnsiString.of("--"), content, 1, -1);
									}
									SBMIMEStream.writeStringToStream(AnsiString.of("\r\n"), content, 1, -1);
								}
								currentContentSize = content.getPosition() - lastPos + partContentSize;
							}
						}
					}
					if (fMessagePartHandler != null) {
						TSBBoolean.assign(false).fpcDeepCopy(skip);
						result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astBodyAfter, -1, boundary, skip, abort);
						if (TSBBoolean.assign(abort)) {
							break assembling;
						}
					}
					completed = true;
				}
			}
			catch (Throwable e) {
				// After an exception finish stays true, so nothing buffered is written. The
				// handler receives astAfter with skip and abort both set before the error is
				// rethrown.
				finish = true;
				if (fMessagePartHandler != null) {
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(true).fpcDeepCopy(skip);
					TSBBoolean.assign(true).fpcDeepCopy(abort);
					finish = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astAfter, -1, boundary, skip, abort) > 1;
				}
				throw rethrow(e);
			}
			if (fMessagePartHandler != null) {
				TSBBoolean.assign(false).fpcDeepCopy(skip);
				finish = true;
				// A handler result above 1 marks assembling as finished, so the buffer is
				// discarded.
				result = fMessagePartHandler.onAssemble(content, chs, encoding, headerCharset, bodyCharset, TElOnAssembleState.astAfter, -1, boundary, skip, abort);
				finish = (result > 1);
			}
		}
		finally {
			// Discarded output is reported through setError, unless the handler already has error
			// text.
			if (!finish && content.getSize() > 0) {
				stream.write(content.getMemory(), 0, (int) content.getLength());
			}
			else if (fMessagePartHandler != null && finish && (fMessagePartHandler.fErrorText == null || fMessagePartHandler.fErrorText.length() == 0)) {
				fMessagePartHandler.setError();
			}
			SBUtils.freeAndNil(new Object[] {content});
		}
		// The temporary strings are released only when every stage ran to the end without an
		// abort.
		if (completed) {
			byte[][] tmpArr50 = new byte[1][];
			ArrayHelper.initByteArrays(tmpArr50, 0);
			tmpArr50[0] = encodedArr;
			SBUtils.releaseArray(tmpArr50);
			AnsiString[] tmpArr51 = new AnsiString[1];
			ArrayHelper.initObjects(tmpArr51, 0);
			tmpArr51[0] = encoded;
			SBUtils.releaseString(tmpArr51);
			String[] tmpArr52 = new String[1];
			ArrayHelper.initStrings(tmpArr52, 0);
			tmpArr52[0] = boundary;
			SBUtils.releaseString(tmpArr52);
		}
		return result;
	}

	public void setBoundary(String value) {
		// When there is no Content-Type field nothing changes; an empty or null value only removes
		// the existing boundary parameter.
		TElMessageHeaderField header = fHeader.getField(SBMIME.cwsContentType, 0);
		if (header != null) {
			header.deleteParam(SBMIME.cwsBoundary);
			if (value != null && value.length() > 0) {
				// A value that begins with a line feed is shortened at its start by
				// SBStrUtils.stringRemove(value, 1, 2) before it is stored.
				if (value.charAt(0) == (char)0x0A) {
					value = SBStrUtils.stringRemove(value, 1, 2);
				}
				header.addParam(SBMIME.cwsBoundary, value);
				String[] tmpArr10 = new String[1];
				ArrayHelper.initStrings(tmpArr10, 0);
				tmpArr10[0] = value;
				SBUtils.releaseString(tmpArr10);
			}
		}
	}

	public String getBoundary() {
		TElMessageHeaderField header = fHeader.getField(SBMIME.cwsContentType, 0);
		// Returns "" when the header has no Content-Type field.
		return header == null ? "" : header.getParamValue(SBMIME.cwsBoundary);
	}

	@Override
	public TElMessagePart addPart(TElMessagePart newPart, boolean clone, int  index) {
		TElMessagePart result = null;
		if (newPart == null) {
			result = null;
		}
		else {
			if (clone) {
				result = newPart.clone_2();
				// A failed clone is returned as null and nothing is added to the list.
				if (result == null) {
					return result;
				}
			}
			else {
				result = newPart;
			}
			setParent(result);
			// An index inside 0..count-1 inserts at that position; any other index appends.
			// Example: with 3 parts, index 1 inserts at position 1, while index 3 or -1 appends.
			if (index >= 0 && fParts.getCount() > index) {
				fParts.insert(index, result);
			}
			else {
				fParts.add_2(result);
			}
		}
		return result;
	}

	@Override
	public void assign(TElMessagePart anotherPart) {
  // A multipart source is handled by clearing this list and then cloning each of the source's
  // children into it; any other source is copied by the base class.
  if (!anotherPart.isMultipart())
    super.assign(anotherPart);
  else
  {
    clear();
    ((TElMultiPartList)anotherPart).copyParam(this);
  }
  }

	public final boolean copyParam(TElMultiPartList src) {
		TElMessagePart part;
		boolean result;
		
		// If the base-class copy fails, no children are cloned. Note that the children are taken
		// from the receiver and the clones go into src. A failed clone returns false at once,
		// leaving the earlier clones in src.
		result = copyParam((TElMessagePart)src);
		if (result) {
			int i, j;
			for (i = 0, j = fParts.getCount() - 1; i <= j; i ++) {
				part = ((TElMessagePart)(fParts.getItem(i))).clone_2();
				if (part == null) {
					return false;
				}
				src.fParts.add_2(part);
			}
		}
		return result;
	}

	@Override
	public TElMessagePart clone_2() {
		TElMessagePart result;
		
		// The copy shares the message and the parent, and gets a clone of every child; if copying
		// fails, the new list is released through freeAndNil and the value left in its slot is
		// returned.
		result = new TElMultiPartList(fMessage, fParent);
		if (!copyParam((TElMultiPartList)result)) {
			Object[] tmpArr0 = {result};
			SBUtils.freeAndNil(tmpArr0);
			result = (TElMessagePart) tmpArr0[0];
		}
		return result;
	}

	@Override
	public void clear() {
		int i, j;
		TElMessagePart part;
		if (fParts != null) {
			for (i = 0, j = fParts.getCount() - 1; i <= j; i++) {
				part = (TElMessagePart)(fParts.getItem(i));
				// Each slot is cleared before its part is freed, so the list never holds a freed
				// part.
				fParts.setItem(i, null);
				SBUtils.freeAndNil(new Object[] {part});
			}
			fParts.clear();
		}
		super.clear();
	}
	
	@Override
	public void Destroy() {
		// The children must be freed while fParts still exists, which is why clear runs before the
		// list itself is released.
		clear();
		Object[] tmpArr0 = {fParts};
		SBUtils.freeAndNil(tmpArr0);
		fParts = (ArrayList) tmpArr0[0];
		super.Destroy();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Invoker whose invoke calls the resolved method with no arguments and casts the result to
	 * TElMultiPartList.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public CreateInvoker() {
		}

		public final TElMultiPartList invoke() {
			return (TElMultiPartList) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Invoker whose invoke passes a message and a parent to the resolved method and casts the
	 * result.
	 */
	public static final class CreateWithArgsInvoker extends VirtualClassMethodInvoker {
		public CreateWithArgsInvoker(MethodRecord method) {
			super(method);
		}

		public CreateWithArgsInvoker(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public CreateWithArgsInvoker() {
		}

		public final TElMultiPartList invoke(TElMessage message, TElMessagePart parent) {
			return (TElMultiPartList) invokeObjectFunc(new Object[] {message, parent});
		}
	}
	
}
