/*
 * Models a split key object: split key parts, key part identifier, threshold, split method, an
 * optional prime field size and a nested key block. The three plain integer fields have separate
 * "is set" flags because any int is accepted for them, while the method uses zero for unset and
 * 1..4 for valid values. loadFromNode and saveToNode map these fields to and from child nodes
 * under the split-key tag. Both reject the object unless isSet holds, which also requires the key
 * block to be set. The key block instance is created once in the constructor and reused by clear,
 * assign and load.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSplitKeyObject extends TElKMIPObject
{
    protected int FSplitKeyParts;
    protected int FKeyPartIdentifier;
    protected int FSplitKeyThreshold;
    protected int FSplitKeyMethod;
    protected byte[] FPrimeFieldSize;
    /**
     * Owned by this object: created in the constructor, reloaded in place, and freed in Destroy.
     */
    protected TElKMIPKeyBlock FKeyBlock;
    protected boolean FIsSetSplitKeyParts;
    protected boolean FIsSetKeyPartIdentifier;
    protected boolean FIsSetSplitKeyThreshold;
    public TElKMIPSplitKeyObject()
    {
	// The block must exist before clear runs, because clear calls FKeyBlock.clear().
	FKeyBlock = new TElKMIPKeyBlock();
	clear();
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode)
    {
	// Errors here throw EElKMIPError directly instead of going through parsingError as batch-item
	// responses do.
	if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY))
	    throw new EElKMIPError("Wrong Tag Name");
	clear();
	int loopTo = ANode.getChildNodesCount() - 1;
	int i = -1;
	if (loopTo >= 0)
	    do {
		++i;
		// These are separate if statements rather than else-if; unknown tags are ignored, and a
		// repeated tag overwrites the earlier value.
		if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS))
		{
		    setSplitKeyParts(ANode.getChildNode(i).getValueAsInteger());
		}
		if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_PART_IDENTIFIER))
		{
		    setKeyPartIdentifier(ANode.getChildNode(i).getValueAsInteger());
		}
		if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD))
		{
		    setSplitKeyThreshold(ANode.getChildNode(i).getValueAsInteger());
		}
		if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD))
		{
		    // Example of the check: 4 gives 3 ^ 0x80000000 = -2147483645, which is below the bound
		    // -2147483644, so it passes; 5 and 0 throw. setSplitKeyMethod repeats the same check.
		    int splitKeyMethod = ANode.getChildNode(i).getValueAsInteger();
		    // only 1..4 are known split key methods (unsigned range check)
		    if ((splitKeyMethod - 1 ^ 0x80000000) >= -2147483644)
			throw new EElKMIPError("Unknown Split Key Method");
		    setSplitKeyMethod(splitKeyMethod);
		}
		if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE))
		    FPrimeFieldSize = KMIPNodeValueUtils.getChildValueBytes(ANode, i);
		// The child key block is loaded into the existing instance rather than into a new one.
		if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
		    FKeyBlock.loadFromNode(ANode.getChildNode(i));
	    } while (loopTo > i);
	if (!isSet())
	    throw new EElKMIPError("Invalid Object");
    }
    public TElKMIPSplitKeyObject(int ASplitKeyParts, int AKeyPartIdentifier, int ASplitKeyThreshold, int ASplitKeyMethod,    int AKeyFormatType)
    {
	this();
	// The setters mark each of the three integer fields as set, and a method outside 1..4 throws.
	setSplitKeyParts(ASplitKeyParts);
	setKeyPartIdentifier(AKeyPartIdentifier);
	setSplitKeyThreshold(ASplitKeyThreshold);
	setSplitKeyMethod(ASplitKeyMethod);
	FKeyBlock.setKeyFormatType(AKeyFormatType);
    }
    @Override
    public void Destroy() {
	Object[] keyBlockRef = {this.FKeyBlock};
	SBUtils.freeAndNil(keyBlockRef);
	this.FKeyBlock = (TElKMIPKeyBlock) keyBlockRef[0];
	super.Destroy();
    }

    @Override
    public void assign(TElKMIPObject Source)
    {
	if (!(Source instanceof TElKMIPSplitKeyObject))
	    throw new EElKMIPError("Invalid type cast");
	// Does not call super.assign, so only this class's fields and the key block are taken over;
	// the flags are copied too, so isSet on the copy matches the source.
	TElKMIPSplitKeyObject src = (TElKMIPSplitKeyObject)Source;
	FSplitKeyParts = src.getSplitKeyParts();
	FKeyPartIdentifier = src.getKeyPartIdentifier();
	FSplitKeyThreshold = src.getSplitKeyThreshold();
	FSplitKeyMethod = src.getSplitKeyMethod();
	FPrimeFieldSize = src.getPrimeFieldSize();
	FKeyBlock.assign(src.getKeyBlock());
	FIsSetSplitKeyParts = src.getIsSetSplitKeyParts();
	FIsSetKeyPartIdentifier = src.getIsSetKeyPartIdentifier();
	FIsSetSplitKeyThreshold = src.getIsSetSplitKeyThreshold();
    }
    public final void clear()
    {
	// The part count, identifier and threshold numbers stay in place; clearing their flags is
	// enough because isSet only looks at the flags.
	FSplitKeyMethod = 0;
	FIsSetSplitKeyParts = false;
	FIsSetKeyPartIdentifier = false;
	FIsSetSplitKeyThreshold = false;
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
	// FSplitKeyMethod > 0 stands for "set", because clear stores 0 and the setter admits only
	// 1..4.
	boolean result = (FIsSetSplitKeyParts) && (FIsSetKeyPartIdentifier)
			 && (FIsSetSplitKeyThreshold) &&
			 (FSplitKeyMethod > 0)
			 && (FKeyBlock.isSet());
	return result;
    }
    @Override
    public void saveToNode(TElKMIPNode ANode)
    {
	if (!isSet())
	    throw new EElKMIPError("Invalid Object");
	// Renames and retypes the node passed in, so the caller can hand over a fresh untagged node.
	ANode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY));
	ANode.setTagType(1);
	ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS), 2, FSplitKeyParts, null));
	ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_PART_IDENTIFIER), 2, FKeyPartIdentifier, null));
	ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD), 2, FSplitKeyThreshold, null));
	ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD), 5, FSplitKeyMethod, null));
	// The prime field size is optional and is written only when non-empty.
	if ((FPrimeFieldSize != null) && (FPrimeFieldSize.length > 0))
	{
	    ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE), 4, FPrimeFieldSize));
	}
	// addChildNode(null) returns the index of a new child, which the key block then fills with its
	// own tag and content.
	FKeyBlock.saveToNode(ANode.getChildNode(ANode.addChildNode(null)));
    }
    public final void setKeyPartIdentifier(int AValue)
    {
	// Any value, including zero or a negative number, marks the field as present.
	FIsSetKeyPartIdentifier = true;
	FKeyPartIdentifier = AValue;
    }
    public final void setPrimeFieldSize(byte[] AValue)
    {
	FPrimeFieldSize = SBBufferUtils.cloneArray(AValue);
    }
    public final void setSplitKeyMethod(int AValue)
    {
	// only 1..4 are known split key methods (unsigned range check)
	if ((AValue - 1 ^ 0x80000000) >= -2147483644)
	    throw new EElKMIPError("Unknown Split Key Method");
	FSplitKeyMethod = AValue;
    }
    public final void setSplitKeyParts(int AValue)
    {
	FIsSetSplitKeyParts = true;
	FSplitKeyParts = AValue;
    }
    public final void setSplitKeyThreshold(int AValue)
    {
	FIsSetSplitKeyThreshold = true;
	FSplitKeyThreshold = AValue;
    }
    static
    {
	fpc_init_typed_consts_helper();
    }
    /**
     * Empty; called once from the static block when the class loads.
     */
    public  static void fpc_init_typed_consts_helper() {
    }
}
