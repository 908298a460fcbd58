/*
 * Holds a KMIP split key object: part count, part identifier, threshold, a split method limited to
 * 1 through 4, an optional prime field size written as a big integer, and a key block that this
 * object creates and releases in Destroy. Three boolean flags record whether parts, identifier and
 * threshold were set. isSet requires all three flags, a method above 0 and a complete key block.
 * loadFromNode clears, fills fields from the split key node's children and throws if the result is
 * incomplete; saveToNode throws unless isSet holds and then writes the fields as a structure.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSplitKeyObject extends TElKMIPObject {

	protected int FSplitKeyParts;

	protected int FKeyPartIdentifier;

	protected int FSplitKeyThreshold;

	protected int FSplitKeyMethod;

	protected byte FPrimeFieldSize[];

	protected TElKMIPKeyBlock FKeyBlock;

	/**
	 * These flags, not the numbers, mark which integer fields are present; clear resets only the
	 * flags, so the getters can still return earlier numbers after a clear.
	 */
	protected boolean FIsSetSplitKeyParts;

	protected boolean FIsSetKeyPartIdentifier;

	protected boolean FIsSetSplitKeyThreshold;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPSplitKeyObject() {
		// The key block must exist before clear(), which calls FKeyBlock.clear().
		FKeyBlock = new TElKMIPKeyBlock();
		clear();
	}

	public TElKMIPSplitKeyObject(int ASplitKeyParts, 
		int AKeyPartIdentifier, 
		int ASplitKeyThreshold, 
		int ASplitKeyMethod, 
		int AKeyFormatType) {
		// Each value goes through its setter, so the presence flags are set and a method outside
		// 1..4 throws EElKMIPError.
		this();
		setSplitKeyParts(ASplitKeyParts);
		setKeyPartIdentifier(AKeyPartIdentifier);
		setSplitKeyThreshold(ASplitKeyThreshold);
		setSplitKeyMethod(ASplitKeyMethod);
		FKeyBlock.setKeyFormatType(AKeyFormatType);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// freeAndNil takes a one-element array; whatever it leaves there is written back to
		// FKeyBlock before the superclass teardown.
		Object[] keyBlockRef = {FKeyBlock};
		SBUtils.freeAndNil(keyBlockRef);
		FKeyBlock = (TElKMIPKeyBlock) keyBlockRef[0];
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPObject ASource) {
		if (!(ASource instanceof TElKMIPSplitKeyObject)) {
			throw new EElKMIPError("Invalid type cast");
		}
		else {
			// Values and presence flags are copied from the source. The prime field size takes the
			// array reference the source's getter returns, while the key block is filled through
			// its own assign into this object's existing block; a null or other type throws.
			FSplitKeyParts = ((TElKMIPSplitKeyObject)ASource).getSplitKeyParts();
			FKeyPartIdentifier = ((TElKMIPSplitKeyObject)ASource).getKeyPartIdentifier();
			FSplitKeyThreshold = ((TElKMIPSplitKeyObject)ASource).getSplitKeyThreshold();
			FSplitKeyMethod = ((TElKMIPSplitKeyObject)ASource).getSplitKeyMethod();
			FPrimeFieldSize = ((TElKMIPSplitKeyObject)ASource).getPrimeFieldSize();
			FKeyBlock.assign(((TElKMIPSplitKeyObject)ASource).getKeyBlock());
			FIsSetSplitKeyParts = ((TElKMIPSplitKeyObject)ASource).getIsSetSplitKeyParts();
			FIsSetKeyPartIdentifier = ((TElKMIPSplitKeyObject)ASource).getIsSetKeyPartIdentifier();
			FIsSetSplitKeyThreshold = ((TElKMIPSplitKeyObject)ASource).getIsSetSplitKeyThreshold();
		}
	}

	public final void clear() {
		FIsSetSplitKeyParts = false;
		FIsSetKeyPartIdentifier = false;
		FIsSetSplitKeyThreshold = false;
		FSplitKeyMethod = 0;
		FPrimeFieldSize = SBUtils.emptyArray();
		FKeyBlock.clear();
	}

	public boolean getIsSetKeyPartIdentifier() {
		return FIsSetKeyPartIdentifier;
	}

	public boolean getIsSetSplitKeyParts() {
		return FIsSetSplitKeyParts;
	}

	public boolean getIsSetSplitKeyThreshold() {
		return FIsSetSplitKeyThreshold;
	}

	public TElKMIPKeyBlock getKeyBlock() {
		return FKeyBlock;
	}

	public int getKeyPartIdentifier() {
		return FKeyPartIdentifier;
	}

	public byte[] getPrimeFieldSize() {
		return FPrimeFieldSize;
	}

	public int getSplitKeyMethod() {
		return FSplitKeyMethod;
	}

	public int getSplitKeyParts() {
		return FSplitKeyParts;
	}

	public int getSplitKeyThreshold() {
		return FSplitKeyThreshold;
	}

	@Override
	public boolean isSet() {
		boolean b;
		// Example: parts, identifier and threshold set, method 2 and a complete key block give
		// true; a fresh object, whose method is 0 after clear, gives false.
		b = (FIsSetSplitKeyParts && FIsSetKeyPartIdentifier && FIsSetSplitKeyThreshold && (FSplitKeyMethod > 0) && FKeyBlock.isSet());
		return b;
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode) {
		int i, AValue;
		if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY))) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		else {
			clear();
			// Each child is tested against every tag with separate if statements. A child matching
			// no tag is skipped without error, and a repeated tag overwrites the earlier value.
			for (i=0;i <= (ANode.getChildNodesCount() - 1);i++) {
				if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS))) {
					setSplitKeyParts(ANode.getChildNodes(i).getValueAsInteger());
				}
				if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_PART_IDENTIFIER))) {
					setKeyPartIdentifier(ANode.getChildNodes(i).getValueAsInteger());
				}
				if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD))) {
					setSplitKeyThreshold(ANode.getChildNodes(i).getValueAsInteger());
				}
				if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD))) {
					// A method outside 1..4 aborts the load with EElKMIPError and leaves the
					// object partly filled.
					if(!((AValue = ANode.getChildNodes(i).getValueAsInteger()) >= 1 && (AValue <= 4)))
						throw new EElKMIPError("Unknown Split Key Method");
					else
						setSplitKeyMethod(AValue);
				}
				if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE))) {
					// readValueBytes takes the parent node and the child index rather than the
					// child node.
					FPrimeFieldSize = KMIPByteValueReader.readValueBytes(ANode,i);
				}
				if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))) {
					FKeyBlock.loadFromNode(ANode.getChildNodes(i));
				}
			}
			if(!isSet())
				throw new EElKMIPError("Invalid Object");
		}
	}

	@Override
	public void saveToNode(TElKMIPNode ANode) {
		int i;
		if (!isSet()) {
			throw new EElKMIPError("Invalid Object");
		}
		else {
			// item types: 1 structure, 2 integer, 4 big integer, 5 enumeration
			ANode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY));
			// Children are appended in a fixed order: the four integers, then the prime field size
			// only when non-empty, then the key block.
			ANode.setTagType(1);
			ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS), 2, FSplitKeyParts, null));
			ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_PART_IDENTIFIER), 2, FKeyPartIdentifier, null));
			ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD), 2, FSplitKeyThreshold, null));
			ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD), 5, FSplitKeyMethod, null));
			if ((FPrimeFieldSize == null ? 0 : FPrimeFieldSize.length) > 0) {
				ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE), 4, FPrimeFieldSize));
			}
			// addChildNode(null) appends a slot and returns its index; the node at that index is
			// handed to the key block to fill.
			FKeyBlock.saveToNode(ANode.getChildNodes(i = ANode.addChildNode(null)));
		}
	}

	public final void setKeyPartIdentifier(int Value) {
		// Any int is accepted, including 0 or negatives, and the call marks the field present, as
		// the parts and threshold setters also do.
		FIsSetKeyPartIdentifier = true;
		FKeyPartIdentifier = Value;
	}

	public final void setPrimeFieldSize(byte AValue[]) {
		FPrimeFieldSize = SBUtils.cloneArray(AValue);
	}

	public final void setSplitKeyMethod(int Value) {
		if((Value >= 1) && (Value <= 4)) {
			FSplitKeyMethod = Value;
		}
		else {
			throw new EElKMIPError("Unknown Split Key Method");
		}
	}

	public final void setSplitKeyParts(int Value) {
		FIsSetSplitKeyParts = true;
		FSplitKeyParts = Value;
	}

	public final void setSplitKeyThreshold(int Value) {
		FIsSetSplitKeyThreshold = true;
		FSplitKeyThreshold = Value;
	}

}
