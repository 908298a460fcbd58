/*
 * Models an ASN.1 constructed tag that owns an ordered list of child tags, each simple or
 * constructed, and moves that tree to and from byte buffers, streams and text. Every load method
 * follows one pattern: it resets the load flags, borrows a parser from the shared factory, points
 * the parser at this tag, parses, and always hands the parser back in a finally block. Saving
 * walks the child list twice: once to learn each child's encoded size, then again to write the
 * children in place after a definite-length or indefinite-length (0x80) header. A separate lazily
 * created stack of constructed tags is exposed through the stack methods for use while parsing.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElASN1ConstrainedTag extends TElASN1CustomTag
{
	/**
	 * Adds a new simple child and returns its index from addField. The casts hold because
	 * addField(false) always creates a simple tag. Only the low 8 bits of aTagId are kept, so
	 * 0x104 is stored as 0x04.
	 */
	public final int addSimpleField(int aTagId, byte[] aContent)
	{
		final int addSimpleField = addField(false);
		((TElASN1SimpleTag)(getField(addSimpleField))).setTagId((byte)(aTagId & 0xFF));
		((TElASN1SimpleTag)(getField(addSimpleField))).setContent(aContent);
		return addSimpleField;
	}

	/**
	 * Drops the most recently pushed stack entry and throws error 521 when the stack was never
	 * created or is empty.
	 */
	public final void stackRemoveLastEntry()
	{
		if ((FStack == null) || (FStack.getCount() == 0))
			throw new EElASN1Error(521, "Undefined length tag stack is empty");
		ListEndRemover.removeFromEnd(FStack, 1);
	}

	/**
	 * Child tags in encoding order; this tag owns them and frees them in removeField, clearList
	 * and Destroy.
	 */
	protected ArrayList FList;
	protected TSBASN1StreamAccess FStreamAccess;
	protected int FLastHeaderLen;
	protected boolean FDataProcessed;
	/**
	 * Read position for the current load, starting at 0 for buffer loads or at the stream's
	 * position for stream loads; loadFromBufferSingle returns its value after parsing.
	 */
	protected long FCurrBufferIndex;
	/**
	 * Private copy of the input bytes made by the buffer loads; it is released after parsing
	 * unless the load was read-only.
	 */
	protected byte[] FBuffer;
	/**
	 * End position for stream loads: the stream size when no count is given, otherwise start
	 * position plus count.
	 */
	protected long FMaxStreamPos;
	protected long FSizeLeft;
	/**
	 * Offset into the root tag's buffer, set only by loadFromRootBuffer.
	 */
	protected long FRootBufferOffset;
	protected TElStream FInputStream;
	/**
	 * Handed to every parser this tag creates through setMaxSimpleTagLength.
	 */
	protected int FMaxSimpleTagLength;
	protected boolean FLastUndefLen;
	/**
	 * Created on the first stackAddEntry, so it can be null; every stack accessor treats null as
	 * empty.
	 */
	protected ArrayList FStack;
	protected boolean FCopyBuffers;
	/**
	 * True only for the loadFrom...Single methods; the other loads reset it to false.
	 */
	protected boolean FSingleLoad;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Same as the two-argument overload, but stores a copy of aCount bytes taken from aContent
	 * starting at aOffset, so later changes to the caller's array do not reach the child.
	 */
	public final int addSimpleField(int aTagId, byte[] aContent, int aOffset, int aCount)
	{
		final int addSimpleField = addField(false);
		((TElASN1SimpleTag)(getField(addSimpleField))).setTagId((byte)(aTagId & 0xFF));
		((TElASN1SimpleTag)(getField(addSimpleField))).setContent(SBBufferUtils.cloneArray(aContent, aOffset, aCount));
		return addSimpleField;
	}

	public final int loadFromBufferSingle(byte[] aBuffer)
	{
		return loadFromBufferSingle(aBuffer, false);
	}

	/**
	 * Parses aCount bytes of aBuffer starting at aOffset into this tag's children, making this tag
	 * the root. Returns false when parsing fails and the default exception handler chooses not to
	 * rethrow.
	 */
	@Override
	public boolean loadFromBuffer(byte[] aBuffer, int aOffset, int aCount, boolean aReadOnly)
	{
		int aBufSize = aCount;
		// The size limit is checked before any state changes, so an oversized input leaves the tag
		// as it was.
		if (SBASN1Tree.G_MaxASN1BufferLength < aCount)
			throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
		FSingleLoad = false;
		FDataProcessed = false;
		FReadOnly = aReadOnly;
		FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
		// This tag becomes the root for the parse, since the parser reads from the root's buffer.
		FRootTag = this;
		TElASN1Parser asn1Parser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
		boolean result = false;
		try {
			TElASN1ParserArray asn1ParserArray = (TElASN1ParserArray)asn1Parser;
			FInputStream = null;
			asn1ParserArray.FParent = this;
			asn1ParserArray.FReadFromRoot = false;
			asn1Parser.setRaiseOnEOC(true);
			asn1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
			{
				// The input slice is copied into FBuffer, which is resized to exactly aCount
				// bytes, and parsing reads that copy rather than the caller's array.
				FBuffer = (byte[])(ArrayHelper.resizeArray(FBuffer, new byte[aBufSize], false, true));
				SBBufferUtils.sbMove(aBuffer, aOffset, FBuffer, 0, aBufSize);
			}
			asn1Parser.setMaxDataLength(aBufSize);
			asn1Parser.setAsyncDataMode(aReadOnly);
			FCurrBufferIndex = 0L;
			try {
				asn1Parser.parse();
				result = true;
			}
			catch (Exception e) {
				// The handler decides whether the exception reaches the caller; when it does not,
				// the load just reports false.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				result = false;
			}
			// In read-only mode the copied bytes stay in FBuffer after parsing; otherwise they are
			// released here.
			if (!(FReadOnly)){
				byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = FBuffer; SBUtils.releaseArray(bufferRef);
					FBuffer = bufferRef[0];
			}
			return result;
		}
		finally {
			{
				// Runs even when parse rethrows, so the borrowed parser always goes back to the
				// factory.
				SBASN1.asn1ParserFactory().releaseASN1Parser(new TElASN1Parser[]{asn1Parser});
			}
		}
	}

	/**
	 * Non-read-only form of the four-argument loadFromBufferSingle.
	 */
	public final int loadFromBufferSingle(byte[] aBuffer, int aOffset, int aCount)
	{
		return loadFromBufferSingle(aBuffer, aOffset, aCount, false);
	}

	/**
	 * Non-read-only stream load; an aCount of 0 means read to the end of the stream.
	 */
	public final boolean loadFromStreamSingle(TElStream aStream, long aCount)
	{
		return loadFromStreamSingle(aStream, false, aCount);
	}

	/**
	 * Returns the most recently pushed stack entry without removing it, throwing error 521 when
	 * there is none.
	 */
	public final TElASN1ConstrainedTag stackGetLastEntry()
	{
		if ((FStack == null) || (FStack.getCount() == 0))
			throw new EElASN1Error(521, "Undefined length tag stack is empty");
		return (TElASN1ConstrainedTag)(ListEndAccessor.getItemFromEnd(FStack, 1));
	}

	/**
	 * Whole-array form of the offset loadFromBuffer with the same steps; a null aBuffer is treated
	 * as zero bytes.
	 */
	@Override
	public boolean loadFromBuffer(byte[] aBuffer, boolean aReadOnly)
	{
		int aBufSize = aBuffer != null ? aBuffer.length : 0;
		if (aBufSize > SBASN1Tree.G_MaxASN1BufferLength)
			throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
		FSingleLoad = false;
		FDataProcessed = false;
		FReadOnly = aReadOnly;
		FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
		FRootTag = this;
		TElASN1Parser asn1Parser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
		boolean result = false;
		try {
			TElASN1ParserArray asn1ParserArray = (TElASN1ParserArray)asn1Parser;
			FInputStream = null;
			asn1ParserArray.FParent = this;
			asn1ParserArray.FReadFromRoot = false;
			asn1Parser.setRaiseOnEOC(true);
			asn1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
			{
				FBuffer = (byte[])(ArrayHelper.resizeArray(FBuffer, new byte[aBufSize], false, true));
				SBBufferUtils.sbMove(aBuffer, 0, FBuffer, 0, FBuffer != null ? FBuffer.length : 0);
			}
			// The parser's limit is the copy's length, which is 0 for a null input.
			asn1Parser.setMaxDataLength(FBuffer != null ? FBuffer.length : 0);
			asn1Parser.setAsyncDataMode(aReadOnly);
			FCurrBufferIndex = 0L;
			try {
				asn1Parser.parse();
				result = true;
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				result = false;
			}
			if (!(FReadOnly)){
				byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = FBuffer; SBUtils.releaseArray(bufferRef);
					FBuffer = bufferRef[0];
			}
			return result;
		}
		finally {
			{
				SBASN1.asn1ParserFactory().releaseASN1Parser(new TElASN1Parser[]{asn1Parser});
			}
		}
	}

	/**
	 * Parses one tag straight from aStream, starting at its current position, without copying the
	 * data into FBuffer. It does not set FRootTag or FCopyBuffers, unlike the buffer loads.
	 */
	public final boolean loadFromStreamSingle(TElStream aStream, boolean aReadOnly, long aCount)
	{
		boolean result = false;
		FSingleLoad = true;
		FDataProcessed = false;
		FReadOnly = aReadOnly;
		TElASN1Parser asn1Parser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserStream.class);
		try {
			TElASN1ParserStream asn1ParserStream = (TElASN1ParserStream)asn1Parser;
			FInputStream = aStream;
			asn1ParserStream.FParent = this;
			asn1Parser.setRaiseOnEOC(true);
			asn1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
			asn1Parser.setAsyncDataMode(aReadOnly);
			FCurrBufferIndex = FInputStream.getPosition();
			// With aCount 0 the bound is the whole stream. Otherwise it is relative to the start:
			// starting at 10 with aCount 50 gives FMaxStreamPos 60 and a data limit of 50.
			if (aCount == 0){
				FMaxStreamPos = SBStreams.streamSize(FInputStream);
				asn1Parser.setMaxDataLength(FMaxStreamPos);
			}
			else {
				FMaxStreamPos = FCurrBufferIndex + aCount;
				asn1Parser.setMaxDataLength(aCount);
			}
			try {
				asn1Parser.parse();
				result = true;
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				result = false;
			}
			return result;
		}
		finally {
			{
				SBASN1.asn1ParserFactory().releaseASN1Parser(new TElASN1Parser[]{asn1Parser});
			}
		}
	}

	/**
	 * Writes the encoding into aBuffer[0] at aOffset, where aCount[0] is the free space on entry
	 * and the bytes written on success. When the space is too small it stores the needed size in
	 * aCount[0], writes nothing and returns false, so callers can ask for the size first and then
	 * call again.
	 */
	@Override
	public boolean saveToBuffer(byte[][] aBuffer, int aOffset, int[] aCount)
	{
		// Scratch array for the size-only pass; it is released in the finally block.
		byte[] tmpTagContent = new byte[0];
		try {
			tmpTagContent = SBUtils.emptyArray();
			// Without a header, only the children's encodings are concatenated.
			if (!FWriteHeader){
				int tagSize = 0;
				{
					int index = -1;
					int stop = FList.getCount() - 1;
					if (stop>=0)  do  {
						  index++;
						TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(index);
						byte[][] contentRef = new byte[1][];
ArrayHelper.initByteArrays(contentRef,0); contentRef[0] = tmpTagContent;
						int[] sizeRef = new int[]{0};
						// A capacity of 0 makes each child follow the same size-query rule as this
						// method and report its needed length in sizeRef.
						o.saveToBuffer(contentRef, 0, sizeRef);
						tmpTagContent = contentRef[0];
						tagSize += sizeRef[0];
					} while (!(index == stop));
				}
				if (aCount[0] < tagSize){
					aCount[0] = tagSize;
					return false;
				}
				int pos = 0;
				{
					int index = -1;
					int stop = FList.getCount() - 1;
					if (stop>=0)  do  {
						  index++;
						// Each child gets the space left after the bytes already written and
						// reports how many bytes it used.
						int[] sizeRef = new int[]{aCount[0] - pos};
						TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(index);
						byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = aBuffer[0];
						o.saveToBuffer(bufferRef, aOffset + pos, sizeRef);
						aBuffer[0] = bufferRef[0];
						pos += sizeRef[0];
					} while (!(index == stop));
				}
				aCount[0] = pos;
			}
			else {
				// Indefinite-length tags are written entirely by saveToBufferUndefSize.
				if (FUndefSize){
					byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = aBuffer[0];
					int[] countRef = new int[]{aCount[0]};
					boolean b = saveToBufferUndefSize(bufferRef, aOffset, countRef);
					aBuffer[0] = bufferRef[0];
aCount[0] = countRef[0];
					return b;
				}
				int tagSize = 0;
				{
					int index = -1;
					int stop = FList.getCount() - 1;
					if (stop>=0)  do  {
						  index++;
						TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(index);
						byte[][] contentRef = new byte[1][];
ArrayHelper.initByteArrays(contentRef,0); contentRef[0] = tmpTagContent;
						int[] sizeRef = new int[]{0};
						o.saveToBuffer(contentRef, 0, sizeRef);
						tmpTagContent = contentRef[0];
						tagSize += sizeRef[0];
					} while (!(index == stop));
				}
				// number of length bytes plus one
				int lenSize = 1;
				// Counts length octets by shifting right a byte at a time. With tagSize 300, rest
				// goes 300, 1, 0, so lenSize ends at 3 (two length bytes plus one).
				if (tagSize > 127){
					int rest = tagSize;
					while (rest > 0){
						rest = rest >>> 8;
						lenSize++;
					}
				}
				// Adds one byte for the tag id: 300 bytes of content need 300 + 3 + 1 = 304 bytes.
				int totalSize = tagSize + lenSize + 1;
				if (totalSize > aCount[0]){
					aCount[0] = totalSize;
					return false;
				}
				aBuffer[0][aOffset] = (byte)(FTagId & 0xFF);
				if (tagSize > 127){
					// Long form: 0x80 plus the number of length bytes, so lenSize 3 gives 130
					// (0x82).
					aBuffer[0][aOffset + 1] = (byte)((lenSize + 127) & 0xFF);
					int index = 1;
					// Writes the length big-endian at offsets 2 through lenSize. For 300 the
					// shifts are 8 and 0, giving 0x01 then 0x2C.
					if (lenSize >= 2)  do  {
						  index++;
						aBuffer[0][aOffset + index] = (byte)((tagSize >>> ((lenSize - index) << 3)) & 0xFF);
					} while (!(index == lenSize));
				}
				else {
					aBuffer[0][aOffset + 1] = (byte)(tagSize & 0xFF);
				}
				// Content starts right after the tag byte and length octets: offset 4 for the
				// 300-byte example, or 2 in short form.
				int pos = lenSize + 1;
				{
					int index = -1;
					int stop = FList.getCount() - 1;
					if (stop>=0)  do  {
						  index++;
						int[] sizeRef = new int[]{aCount[0] - pos};
						TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(index);
						byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = aBuffer[0];
						o.saveToBuffer(bufferRef, aOffset + pos, sizeRef);
						aBuffer[0] = bufferRef[0];
						pos += sizeRef[0];
					} while (!(index == stop));
				}
				aCount[0] = pos;
			}
			return true;
		}
		finally {
			{
				byte[][] contentRef = new byte[1][];
ArrayHelper.initByteArrays(contentRef,0); contentRef[0] = tmpTagContent; SBUtils.releaseArray(contentRef);
			}
		}
	}

	/**
	 * Copies the slice into a temporary array, parses it with the whole-array overload and
	 * releases the temporary array afterwards, even when parsing throws.
	 */
	public final int loadFromBufferSingle(byte[] aBuffer, int aOffset, int aCount, boolean aReadOnly)
	{
		byte[] tmpBuf = new byte[0];
		if (SBASN1Tree.G_MaxASN1BufferLength < aCount)
			throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
		try {
			tmpBuf = (byte[])(ArrayHelper.resizeArray(tmpBuf, new byte[aCount], false, true));
			SBBufferUtils.sbMove(aBuffer, aOffset, tmpBuf, 0, aCount);
			return loadFromBufferSingle(tmpBuf, aReadOnly);
		}
		finally {
			{
				byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = tmpBuf; SBUtils.releaseArray(bufferRef);
			}
		}
	}

	/**
	 * Parses a single tag from aBuffer. It returns the read position reached, which is 0-based
	 * from the buffer start, or -1 when parsing fails without rethrowing.
	 */
	public final int loadFromBufferSingle(byte[] aBuffer, boolean aReadOnly)
	{
		int result = 0;
		int aBufSize = aBuffer != null ? aBuffer.length : 0;
		if (aBufSize > SBASN1Tree.G_MaxASN1BufferLength)
			throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
		FSingleLoad = true;
		FDataProcessed = false;
		FReadOnly = aReadOnly;
		FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
		FRootTag = this;
		FInputStream = null;
		TElASN1Parser asn1Parser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
		try {
			TElASN1ParserArray asn1ParserArray = (TElASN1ParserArray)asn1Parser;
			asn1ParserArray.FParent = this;
			asn1ParserArray.FReadFromRoot = false;
			asn1Parser.setRaiseOnEOC(true);
			asn1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
			{
				FBuffer = (byte[])(ArrayHelper.resizeArray(FBuffer, new byte[aBufSize], false, true));
				SBBufferUtils.sbMove(aBuffer, 0, FBuffer, 0, FBuffer != null ? FBuffer.length : 0);
			}
			asn1Parser.setMaxDataLength(FBuffer != null ? FBuffer.length : 0);
			asn1Parser.setAsyncDataMode(aReadOnly);
			FCurrBufferIndex = 0L;
			try {
				asn1Parser.parse();
				// FCurrBufferIndex starts at 0 and is read after the parse, so the result is the
				// position the parser reached in the copied buffer.
				result = (int)FCurrBufferIndex;
			}
			catch (Exception e) {
				// An index error from reading past the data is always mapped to -1, without
				// consulting the default handler.
				if (e instanceof IndexOutOfBoundsException)
					result = -1;
				else {
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
					result = -1;
				}
			}
			if (!(FReadOnly)){
				byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = FBuffer; SBUtils.releaseArray(bufferRef);
					FBuffer = bufferRef[0];
			}
			return result;
		}
		finally {
			{
				SBASN1.asn1ParserFactory().releaseASN1Parser(new TElASN1Parser[]{asn1Parser});
			}
		}
	}

	/**
	 * Adapter for callers that pass a TSBInteger count. It writes into aBuffer and copies only the
	 * resulting count back into aCount.value.
	 */
	@Override
	public boolean saveToBuffer(byte[] aBuffer, int aOffset, TSBInteger aCount)
	{
		int[] countRef = new int[]{aCount.value};
		byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = aBuffer;
		boolean b = saveToBuffer(bufferRef, aOffset, countRef);
aCount.value = countRef[0];
		return b;
	}

	public TElASN1ConstrainedTag()
	{
		super();
		FList = new ArrayList();
		// Children are stored in the tag by default, and buffer copying follows the global
		// G_ASN1CopyBuffers setting.
		FStreamAccess = TSBASN1StreamAccess.saStoreStream;
		FRootTag = null;
		FRootBufferOffset = 0L;
		FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
	}

	public static TElASN1ConstrainedTag createInstance()
	{
		TElASN1ConstrainedTag result = null;
		result = new TElASN1ConstrainedTag();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Frees every child, the list and the stack, releases FBuffer and drops the stream reference
	 * before the inherited cleanup. The stack list is freed, but its entries are not freed one by
	 * one here.
	 */
	@Override
	public void Destroy()
	{
		{
			int index = -1;
			int stop = FList.getCount() - 1;
			if (stop>=0)  do  {
				  index++;
				TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(index);
				Object[] tagRef = new Object[]{o};
SBUtils.freeAndNil(tagRef);
					o = (TElASN1CustomTag)tagRef[0];
			} while (!(index == stop));
		}
		Object[] listRef = new Object[]{FList};
SBUtils.freeAndNil(listRef);
			FList = (ArrayList)listRef[0];
		Object[] stackRef = new Object[]{FStack};
SBUtils.freeAndNil(stackRef);
			FStack = (ArrayList)stackRef[0];
		byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = FBuffer; SBUtils.releaseArray(bufferRef);
				FBuffer = bufferRef[0];
		FInputStream = null;
		super.Destroy();
	}

	/**
	 * Fails through checkNotReadOnly on a read-only tag; otherwise appends an empty simple or
	 * constructed child and returns its index.
	 */
	public final int addField(boolean aIsConstrained)
	{
		checkNotReadOnly();
		return internalAddField(aIsConstrained);
	}

	/**
	 * Frees all children, then empties the parse stack.
	 */
	public final void clear()
	{
		NestedVarsStack nestedVarsStack = new NestedVarsStack();
		nestedVarsStack.self = this;
		clearList();
		TElASN1ConstrainedTag.clearStack(nestedVarsStack);
	}

	/**
	 * Always takes the first element and unlinks it from the list before freeing it, so the loop
	 * ends when the list is empty.
	 */
	public final void clearList()
	{
		while (FList.getCount() > 0){
			TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(0);
			FList.removeAt(0);
			Object[] tagRef = new Object[]{o};
SBUtils.freeAndNil(tagRef);
				o = (TElASN1CustomTag)tagRef[0];
		}
	}

	/**
	 * Only removes references from the stack; the tags it held are not freed.
	 */
	public static final void clearStack(NestedVarsStack nestedVarsStack)
	{
		final TElASN1ConstrainedTag owner = nestedVarsStack.self;
		if (owner.FStack != null){
			owner.FStack.clear();
		}
	}

	@Override
	public boolean getConstrained()
	{
		return true;
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	/**
	 * Returns the children's total encoded length plus header bytes, matching what saveToBuffer
	 * writes. 300 content bytes give 300 + 3 + 1 = 304, while an indefinite-length tag adds 4: the
	 * tag byte, 0x80 and two end-of-contents zero bytes.
	 */
	@Override
	public long getEncodedLen()
	{
		long result = 0L;
		{
			int index = -1;
			int stop = FList.getCount() - 1;
			if (stop>=0)  do  {
				  index++;
				result += ((TElASN1CustomTag)(FList.getItem(index))).getEncodedLen();
			} while (!(index == stop));
		}
		if (FWriteHeader){
			if (!FUndefSize){
				long len = 1;
				long enc_len = result;
				if (enc_len > 127){
					while (enc_len > 0){
						len++;
						enc_len = enc_len >>> 8;
					}
				}
				result += (len + 1);
			}
			else result += (4);
		}
		return result;
	}

	/**
	 * Returns null for any index outside 0..count-1 instead of throwing.
	 */
	public final TElASN1CustomTag getField(int aIndex)
	{
		return FList.getCount() <= aIndex || aIndex< 0 ? null : (TElASN1CustomTag)(FList.getItem(aIndex));
	}

	public int getMaxSimpleTagLength()
	{
		return FMaxSimpleTagLength;
	}

	public TSBASN1StreamAccess getStreamAccess()
	{
		return FStreamAccess;
	}

	/**
	 * Appends the new child without the read-only check that addField performs.
	 */
	public final int internalAddField(boolean aIsConstrained)
	{
		TElASN1CustomTag tmpField = null;
		if (!aIsConstrained) tmpField = TElASN1SimpleTag.createInstance(); 
		else  tmpField = createInstance(); 
		int i = 0;
		i = FList.add_2(tmpField);
		return i;
	}

	/**
	 * Parses aDataLength bytes of the root tag's buffer starting at aBufferOffset. Nothing is
	 * copied, and the tag keeps its current read-only mode.
	 */
	public final boolean loadFromRootBuffer(long aBufferOffset, long aDataLength)
	{
		boolean result = false;
		if (SBASN1Tree.G_MaxASN1BufferLength < aDataLength)
			throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
		FSingleLoad = false;
		FDataProcessed = false;
		TElASN1Parser asn1Parser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
		try {
			TElASN1ParserArray asn1ParserArray = (TElASN1ParserArray)asn1Parser;
			FInputStream = null;
			asn1ParserArray.FParent = this;
			// Tells the parser to read from the root's buffer at FRootBufferOffset instead of this
			// tag's FBuffer.
			asn1ParserArray.FReadFromRoot = true;
			asn1Parser.setRaiseOnEOC(true);
			asn1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
			asn1Parser.setMaxDataLength(aDataLength);
			asn1Parser.setAsyncDataMode(FReadOnly);
			FCurrBufferIndex = 0L;
			FRootBufferOffset = aBufferOffset;
			try {
				asn1Parser.parse();
				result = true;
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				result = false;
			}
			return result;
		}
		finally {
			{
				SBASN1.asn1ParserFactory().releaseASN1Parser(new TElASN1Parser[]{asn1Parser});
			}
		}
	}

	/**
	 * Multi-tag counterpart of loadFromStreamSingle; it differs only in setting FSingleLoad to
	 * false.
	 */
	@Override
	public boolean loadFromStream(TElStream aStream, boolean aReadOnly, long aCount)
	{
		boolean result = false;
		FSingleLoad = false;
		FDataProcessed = false;
		FReadOnly = aReadOnly;
		TElASN1Parser asn1Parser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserStream.class);
		try {
			TElASN1ParserStream asn1ParserStream = (TElASN1ParserStream)asn1Parser;
			FInputStream = aStream;
			asn1ParserStream.FParent = this;
			asn1Parser.setRaiseOnEOC(true);
			asn1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
			asn1Parser.setAsyncDataMode(aReadOnly);
			FCurrBufferIndex = FInputStream.getPosition();
			if (aCount == 0){
				FMaxStreamPos = SBStreams.streamSize(FInputStream);
				asn1Parser.setMaxDataLength(FMaxStreamPos);
			}
			else {
				FMaxStreamPos = FCurrBufferIndex + aCount;
				asn1Parser.setMaxDataLength(aCount);
			}
			try {
				asn1Parser.parse();
				result = true;
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				result = false;
			}
			return result;
		}
		finally {
			{
				SBASN1.asn1ParserFactory().releaseASN1Parser(new TElASN1Parser[]{asn1Parser});
			}
		}
	}

	/**
	 * Frees and removes the child at aIndex; returns false, changing nothing, when the index is
	 * out of range.
	 */
	public final boolean removeField(int aIndex)
	{
		checkNotReadOnly();
		boolean result = false;
		if (FList.getCount() > aIndex && aIndex >= 0){
			TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(aIndex);
			FList.removeAt(aIndex);
			Object[] tagRef = new Object[]{o};
SBUtils.freeAndNil(tagRef);
				o = (TElASN1CustomTag)tagRef[0];
			result = true;
		}
		return result;
	}

	/**
	 * Concatenates the raw contents of all simple children into aBuffer[0] from index 0, with no
	 * headers. Null contents count as zero bytes.
	 */
	public final boolean saveContentToBuffer(byte[][] aBuffer, int[] aCount)
	{
		boolean result = false;
		int tagSize = 0;
		{
			int index = -1;
			int stop = getCount() - 1;
			if (stop>=0)  do  {
				  index++;
				// Any constructed child makes the whole call return false, leaving aCount
				// unchanged.
				if (getField(index).getIsConstrained()) //is constructed tag
					return result;
				tagSize += ((TElASN1SimpleTag)(getField(index))).getContent() != null ? ((TElASN1SimpleTag)(getField(index))).getContent().length : 0;
			} while (!(index == stop));
		}
		// When the space is too small, the needed size goes back in aCount[0] and nothing is
		// copied.
		if (aCount[0] < tagSize){
			aCount[0] = tagSize;
			return result;
		}
		else {
			int i = 0;
			{
				int index = -1;
				int stop = getCount() - 1;
				if (stop>=0)  do  {
					  index++;
					int len = ((TElASN1SimpleTag)(getField(index))).getContent() != null ? ((TElASN1SimpleTag)(getField(index))).getContent().length : 0;
					SBBufferUtils.sbMove(((TElASN1SimpleTag)(getField(index))).getContent(), 0, aBuffer[0], i, len);
					i += len;
				} while (!(index == stop));
			}
			aCount[0] = tagSize;
			result = true;
			return result;
		}
	}

	/**
	 * Writes the tag in indefinite-length form: the tag byte, 0x80, the children's encodings, and
	 * then two zero bytes. Like saveToBuffer, it reports the needed size and returns false when
	 * aCount[0] is too small.
	 */
	public final boolean saveToBufferUndefSize(byte[][] aBuffer, int aOffset, int[] aCount)
	{
		byte[] tmpTagContent = SBUtils.emptyArray();
		try {
			// Starts at 4 for the two header bytes and the two trailing zero bytes, so 10 bytes of
			// children need 14.
			int tmpContentLen = 4;
			{
				int index = -1;
				int stop = FList.getCount() - 1;
				if (stop>=0)  do  {
					  index++;
					TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(index);
					byte[][] contentRef = new byte[1][];
ArrayHelper.initByteArrays(contentRef,0); contentRef[0] = tmpTagContent;
					int[] sizeRef = new int[]{0};
					o.saveToBuffer(contentRef, 0, sizeRef);
        				tmpTagContent = contentRef[0];
					tmpContentLen += sizeRef[0];
				} while (!(index == stop));
			}
			if (tmpContentLen > aCount[0]){
				aCount[0] = tmpContentLen;
				return false;
			}
			else {
				// aCount[0] is narrowed to the exact total first, so each child's capacity below
				// is the total minus the bytes already written.
				aCount[0] = tmpContentLen;
				aBuffer[0][aOffset] = (byte)(FTagId & 0xFF);
				aBuffer[0][aOffset+1] = (byte)0x80;
				int pos = 2;
				{
					int index = -1;
					int stop = FList.getCount() - 1;
					if (stop>=0)  do  {
						  index++;
						int[] sizeRef = new int[]{aCount[0] - pos};
						TElASN1CustomTag o = (TElASN1CustomTag)FList.getItem(index);
						byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = aBuffer[0];
						o.saveToBuffer(bufferRef, aOffset + pos, sizeRef);
        					aBuffer[0] = bufferRef[0];
						pos += sizeRef[0];
					} while (!(index == stop));
				}
				// The two zero bytes end the indefinite-length content.
				aBuffer[0][aOffset + pos] = 0;
				pos++;
				aBuffer[0][aOffset + pos] = 0;
				pos++;
				aCount[0] = pos;
			}
			return true;
		}
		finally {
			{
				byte[][] contentRef = new byte[1][];
ArrayHelper.initByteArrays(contentRef,0); contentRef[0] = tmpTagContent; SBUtils.releaseArray(contentRef);
					tmpTagContent = contentRef[0];
			}
		}
	}

	/**
	 * Streams the header, each child in order and, for indefinite-length output, two trailing zero
	 * bytes. Sizes come from getEncodedLen, so nothing is buffered whole.
	 */
	@Override
	public void saveToStream(TElStream aStream)
	{
		byte[] tmpBuf = new byte[0];
		try {
			boolean tagUndefSize = FUndefSize;
			long tagSize = 0;
			// A definite length is only written when every child can report its encoded length.
			if (!unknownSize()){
				int index = -1;
				int stop = FList.getCount() - 1;
				if (stop>=0)  do  {
					  index++;
					tagSize += ((TElASN1CustomTag)(FList.getItem(index))).getEncodedLen();
				} while (!(index == stop));
			}
			else {
				// If any child's size is unknown, this tag is written in indefinite form even when
				// FUndefSize is false.
				tagUndefSize = true;
			}
			if (FWriteHeader){
				if (!tagUndefSize){
					tmpBuf = composeHeader(tagSize);
				}
				else {
					// Indefinite header: the tag id followed by 0x80 in place of a length.
					tmpBuf = (byte[])(ArrayHelper.resizeArray(tmpBuf, new byte[2], false, true));
					tmpBuf[0] = (byte)(getTagId() & 0xFF);
					tmpBuf[1] = (byte)0x80;
				}
				SBStreams.streamWrite(aStream, tmpBuf, 0, tmpBuf != null ? tmpBuf.length : 0);
			}
			{
				int index = -1;
				int stop = FList.getCount() - 1;
				if (stop>=0)  do  {
					  index++;
					((TElASN1CustomTag)(FList.getItem(index))).saveToStream(aStream);
				} while (!(index == stop));
			}
			if (FWriteHeader && tagUndefSize){
				tmpBuf = (byte[])(ArrayHelper.resizeArray(tmpBuf, new byte[2], false, true));
				tmpBuf[0] = 0;
				tmpBuf[1] = 0;
				SBStreams.streamWrite(aStream, tmpBuf, 0, 2);
			}
		}
		finally {
			{
				byte[][] bufferRef = new byte[1][];
ArrayHelper.initByteArrays(bufferRef,0); bufferRef[0] = tmpBuf; SBUtils.releaseArray(bufferRef);
					tmpBuf = bufferRef[0];
			}
		}
	}

	/**
	 * Returns this tag's own line followed by one CRLF-terminated line per simple child.
	 * Constructed children are rendered by a recursive call and appended as a block.
	 */
	public final String saveToString(TSBASN1DisplayFormat aFormat)
	{
		String strRes = "";
		String[] resultRef = new String[1];
ArrayHelper.initStrings(resultRef,0); resultRef[0] = "";
		ArrayHelper.concat(internalToString(aFormat), "\r\n", resultRef);
		strRes = resultRef[0];
		{
			int index = -1;
			int stop = getCount() - 1;
			if (stop>=0)  do  {
				  index++;
				if (!(getField(index) instanceof TElASN1ConstrainedTag)){
					String[] lineRef = new String[1];
ArrayHelper.initStrings(lineRef,0); lineRef[0] = strRes;
					String[] parts = new String[3];
ArrayHelper.initStrings(parts,0); parts[0] = strRes;
parts[1] = getField(index).internalToString(aFormat);
parts[2] = "\r\n";
					ArrayHelper.concatArray(lineRef, parts);
        					strRes = lineRef[0];
				}
				else {
					String[] lineRef = new String[1];
ArrayHelper.initStrings(lineRef,0); lineRef[0] = strRes;
					ArrayHelper.concat(strRes, ((TElASN1ConstrainedTag)(getField(index))).saveToString(aFormat), lineRef);
        					strRes = lineRef[0];
				}
			} while (!(index == stop));
		}
		return strRes;
	}

	public void setMaxSimpleTagLength(int value)
	{
		FMaxSimpleTagLength = value;
	}

	public void setStreamAccess(TSBASN1StreamAccess value)
	{
		FStreamAccess = value;
	}

	/**
	 * Pushes aEntry and returns its index, creating the stack on first use.
	 */
	public final int stackAddEntry(TElASN1ConstrainedTag aEntry)
	{
		if (FStack == null)
			FStack = new ArrayList();
		return FStack.add_2(aEntry);
	}

	/**
	 * True when the stack is null or has no entries; stackIsNotEmpty is its exact negation.
	 */
	public final boolean stackIsEmpty()
	{
		return (FStack == null) || (FStack.getCount() == 0);
	}

	public final boolean stackIsNotEmpty()
	{
		return (FStack != null) && (FStack.getCount() > 0);
	}

	/**
	 * True as soon as any child reports an unknown size; a tag with no children returns false.
	 */
	@Override
	public boolean unknownSize()
	{
		{
			int index = -1;
			int stop = getCount() - 1;
			if (stop>=0)  do  {
				  index++;
				if (getField(index).unknownSize())
					return true;
			} while (!(index == stop));
		}
		return false;
	}
}
