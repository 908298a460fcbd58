/*
 * Turns the parser's tag callbacks into a tree of tags under FParent. onTagHeader stores the
 * header length and indefinite-length flag of the tag being read, and onTag relies on those values
 * for the same tag, so onTagHeader must run first. A primitive tag becomes a simple tag whose data
 * is either copied from the callback buffer or left to be read later from the root buffer or input
 * stream. A constructed tag becomes a constrained tag that loads its own contents at once. For
 * indefinite length, it is instead pushed on the parent's stack, so later tags go into it until a
 * class-4 callback pops it. Single-load mode tracks FDataProcessed and FSizeLeft here, and the
 * read and skip callbacks count FSizeLeft down.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElASN1ParserBase extends TElASN1Parser 
{
	/**
	 * The tag being filled; the no-argument constructor leaves it null, so tag callbacks need the
	 * parent constructor.
	 */
	protected TElASN1ConstrainedTag FParent;

	static {
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void onTag(DestructibleObject sender, short tagClass, boolean constructed, int tagNumber, long tagLen, byte[] buffer,
			int bufferLen, TSBBoolean finalizeTag) {
		byte[] localBuf = new byte[0];
		try {
			if (tagClass != 4) {
				try {
					TElASN1ConstrainedTag entry = null;
					// New tags go into the innermost open indefinite-length tag on the stack, or
					// into the parent when the stack is empty.
					if (!FParent.stackIsNotEmpty()) {
						
						entry = FParent;
					}
					else {
						entry = FParent.stackGetLastEntry();
					}
					
					if (!constructed) {
						if (FParent.FDepth >= SBASN1Tree.G_MaxASN1TreeDepth) {
							throw new EElASN1RestrictionViolationError(515, "Max ASN.1 tree depth exceeded");
						}
						
						Object obj = entry.getField(entry.internalAddField(false));
						TElASN1SimpleTag tag = obj instanceof TElASN1SimpleTag ? (TElASN1SimpleTag)obj : null;
						TElASN1ConstrainedTag parentCT = FParent;
						boolean ro = parentCT.FReadOnly;
						// Offset is the index minus header minus tagLen when not read-only, and
						// the index minus header when read-only; e.g. index 20, header 2, tagLen 5
						// gives 13 or 18.
						if (!ro)
							tag.FTagOffset = parentCT.FCurrBufferIndex - parentCT.FLastHeaderLen - tagLen;
						else
							tag.FTagOffset = parentCT.FCurrBufferIndex - parentCT.FLastHeaderLen;
						tag.FTagSize = parentCT.FLastHeaderLen + tagLen;
						tag.FDepth = (short)(parentCT.FDepth + 1);
						tag.FReadOnly = ro;
						tag.FRootTag = parentCT.FRootTag;
						if ((tagNumber == 3) && (tagClass != 2)) {
							tag.FTagOffset--;
							tag.FTagSize++;
						}
						
						// Without a stream the offset is made absolute. It adds the entry's
						// content start, or, for an indefinite-length entry, its offset minus its
						// current index.
						if (parentCT.FInputStream == null) {
							if (!(entry.getUndefSize())) 
								tag.FTagOffset += entry.FTagOffset + entry.FTagHeaderSize;
							else
								tag.FTagOffset += entry.FTagOffset - entry.FCurrBufferIndex;
						}
						
						// Bit 5 holds the constructed flag, bits 6 and 7 the class, and the low
						// bits the number; e.g. class 0, primitive, number 4 gives 0x04.
						tag.setTagId((byte)(((constructed ? 1 : 0) << 5 | tagClass << 6 | tagNumber) & 0xFF));
						
						// With no bytes delivered but a non-zero length, the data source points
						// into the root buffer (read-only only) or the stream, past the header.
						if (((buffer == null) || (buffer.length == 0)) && (tagLen != 0)) {
							if (parentCT.FInputStream == null) {
								if (parentCT.FReadOnly) {
									TElASN1ConstrainedTag rootCT = (TElASN1ConstrainedTag)parentCT.FRootTag;
									tag.getDataSource().init(rootCT, tag.FTagOffset + parentCT.FLastHeaderLen, tag.FTagSize - parentCT.FLastHeaderLen);
								}
							}
							else
								tag.FDataSource.init(parentCT.FInputStream, tag.FTagOffset + parentCT.FLastHeaderLen, tag.FTagSize - parentCT.FLastHeaderLen);
						}
						else {
							byte[] tmp = null;
							int sz = 0;
							int i;
							sz = (int)tagLen;
							tmp = SBBufferUtils.newByteArray(sz);
							// Tag id 2 (universal INTEGER) stores its bytes reversed, e.g. 01 02
							// 03 becomes 03 02 01; an empty one becomes a single 0 byte.
							if ((tag.getTagId() & 0xFF) == 2) {
								// treat as integer
								if (tagLen != 0) {
									for (i = (int)(tagLen - 1); i >= 0; i--)
										tmp[(int)(tagLen - 1 - i)] = (byte)(buffer[i] & 0xFF);
								}
								else {
									tmp = (byte[]) ArrayHelper.resize(tmp, new byte[1], false, true);
									tmp[0] = 0;
								}
							}
							else
								if (tagLen > 0)
									SBBufferUtils.sbMove(buffer, 0, tmp, 0, (int)tagLen);
							
							if ((tagNumber == 3) && (tagClass != 2)) {
								tmp = SBBufferUtils.sbConcatArrays(FUnusedBits, tmp);
							}
							// tmp is a fresh array, so the data source can keep it without
							// copying.
							tag.getDataSource().initNoCopy(tmp);
						}
					}
					else {
						if (FParent.FDepth >= SBASN1Tree.G_MaxASN1TreeDepth) {
							throw new EElASN1RestrictionViolationError(515, "Max ASN.1 tree depth exceeded");
						}
						
						Object obj = entry.getField(entry.internalAddField(true));
						TElASN1ConstrainedTag tag = obj instanceof TElASN1ConstrainedTag ? (TElASN1ConstrainedTag)obj : null;
						TElASN1ConstrainedTag parentCT = FParent;
						tag.FDepth = (short)(parentCT.FDepth + 1);
						tag.FMaxSimpleTagLength = parentCT.FMaxSimpleTagLength;
						tag.setTagId((byte)((tagClass << 6 | (constructed ? 1 : 0) << 5 | tagNumber) & 0xFF));
						// Unlike the read-only primitive case, no tagLen is subtracted here; the
						// offset is the index minus the header length.
						tag.FTagOffset = parentCT.FCurrBufferIndex - parentCT.FLastHeaderLen;
						tag.FTagSize = parentCT.FLastHeaderLen + tagLen;
						tag.FTagHeaderSize = parentCT.FLastHeaderLen;
						tag.FTagContentSize = tagLen;
						tag.FReadOnly = parentCT.FReadOnly;
						tag.FRootTag = parentCT.FRootTag;
						if (parentCT.FInputStream == null) {
							if (!entry.getUndefSize())
								tag.FTagOffset += entry.FTagOffset + entry.FTagHeaderSize;
							else
								tag.FTagOffset += entry.FTagOffset - entry.FCurrBufferIndex;
						}
						
						// An indefinite-length header with length 0 opens the tag on the stack
						// instead of loading it; its contents arrive through later callbacks.
						if ((tagLen == 0) && (parentCT.FLastUndefLen)) {
							tag.FUndefSize = true;
							tag.FCurrBufferIndex = parentCT.FCurrBufferIndex - parentCT.FLastHeaderLen;
							parentCT.stackAddEntry(tag);
							
						}
						else {
							// Loading uses the root buffer at the absolute content offset, the
							// parent's buffer at its index, or the stream when the length is above
							// 0; any failure raises error 513.
							if (parentCT.FInputStream == null) {
								if (!parentCT.FCopyBuffers) {
									if (!tag.loadFromRootBuffer(tag.FTagOffset + tag.FTagHeaderSize, tagLen))
										throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
								}
								else {
									if (!tag.loadFromBuffer(parentCT.FBuffer, (int)parentCT.FCurrBufferIndex, (int)tagLen, false))
										throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
								}
							}
							else
								if (tagLen > 0) {
									if (!tag.loadFromStream(parentCT.FInputStream, parentCT.FReadOnly, tagLen))
										throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
								}
							
							// Once a top-level constructed tag loads in single-load mode,
							// FSizeLeft holds its length, and the read and skip callbacks stop
							// after that many bytes.
							if (parentCT.FSingleLoad && parentCT.stackIsEmpty()) {
								parentCT.FDataProcessed = true;
								parentCT.FSizeLeft = tagLen;
							}
						}
						// Only constructed tags clear finalizeTag; primitive tags leave it
						// unchanged.
						TSBBoolean.assign(false).fpcDeepCopy(finalizeTag);
					}
				}
				catch (RuntimeException e) {
					throw e;
				}
				catch (Error e) {
					throw e;
				}
			}
			else {
				// stack pop operation
				try {
					if (FParent.stackIsNotEmpty()) {
						FParent.stackRemoveLastEntry();
						// Closing the last open indefinite-length tag in single-load mode sets
						// FSizeLeft to 0, so the read and skip callbacks return nothing more.
						if (FParent.stackIsEmpty() && FParent.FSingleLoad) {
							FParent.FDataProcessed = true;
							FParent.FSizeLeft = 0;
						}
					}
				}
				catch (RuntimeException e) {
					throw e;
				}
				catch (Error e) {
					throw e;
				}
			}
		}
		finally {
			byte[][] b1 = new byte[1][];
			ArrayHelper.initArray(b1, 0);
			b1[0] = localBuf;
			SBUtils.releaseArray(b1);
		}
	}
	
	@Override
	public void onTagHeader(DestructibleObject sender, byte tagOctet, long tagLen, int headerLen, boolean undefLen) {
		// Saved for the onTag call that follows for this same tag.
		FParent.FLastHeaderLen = headerLen;
		FParent.FLastUndefLen = undefLen;
	}

	public TElASN1ParserBase() {
		super();
		
		FParent = null;
	}

	
	public TElASN1ParserBase(TElASN1ConstrainedTag parent) {
		super();
		
		FParent = parent;
	}

	public static TElASN1Parser createInstance(Class c) {
		return TElASN1Parser.createInstance(c);
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class c) {
		return TElASN1Parser.createInstance__fpcvirtualclassmethod__(c);
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
