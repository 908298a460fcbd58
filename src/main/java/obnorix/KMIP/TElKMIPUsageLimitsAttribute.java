/*
 * Holds a usage-limits attribute made of a total, a count and a unit, and turns it into a KMIP
 * node tree or reads it back from one. The setters mark total and count as present, and they
 * accept only 1 or 2 as the unit. isSet needs both marks, a unit above zero and a set base
 * attribute. loadFromNode clears, lets the base class read the common part and find the value
 * node, reads the known child tags and then checks completeness. saveToNode refuses an incomplete
 * object and writes the base part before a value node with three children.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPUsageLimitsAttribute extends TElKMIPAttribute {

	/**
	 * The values go through the setters after clear, so total and count are marked present; a unit
	 * other than 1 or 2 throws from setULUnit.
	 */
	public TElKMIPUsageLimitsAttribute(long aULTotal, long aULCount, int aULUnit) {
		super();
		clear();
		FName = "Usage Limits";
		setULTotal(aULTotal);
		setULCount(aULCount);
		setULUnit(aULUnit);
	}

	/**
	 * Starts unset: both marks false and unit 0, so isSet stays false until total, count and unit
	 * are all given.
	 */
	public TElKMIPUsageLimitsAttribute() {
		super();
		clear();
		FName = "Usage Limits";
	}

	/**
	 * The unit is copied directly rather than through setULUnit, so an unset source copies its 0
	 * unit as is.
	 */
	public void assign(TElKMIPAttribute source) {
		if (!(source instanceof TElKMIPUsageLimitsAttribute))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		TElKMIPUsageLimitsAttribute ss = (TElKMIPUsageLimitsAttribute) source;
		FULTotal = ss.getULTotal();
		FULCount = ss.getULCount();
		FULUnit = ss.getULUnit();
		FIsSetULTotal = ss.getIsSetULTotal();
		FIsSetULCount = ss.getIsSetULCount();
	}

	/**
	 * Only the marks and the unit are reset; FULTotal and FULCount keep their old numbers, and the
	 * marks alone say whether they count.
	 */
	public void clear() {
		super.clear();

		FIsSetULTotal = false;
		FIsSetULCount = false;
		FULUnit = 0;
	}

	public boolean getIsSetULCount() { return FIsSetULCount; }
	public boolean getIsSetULTotal() { return FIsSetULTotal; }
	public long    getULCount() { return FULCount; }
	public long    getULTotal() { return FULTotal; }
	public int     getULUnit() { return FULUnit; }

	/**
	 * setULUnit stores only 1 or 2 and clear stores 0, so FULUnit > 0 shows that a unit was given.
	 */
	public boolean isSet() {
		return super.isSet() && FIsSetULTotal && FIsSetULCount && FULUnit > 0;
	}

	/**
	 * For example, 4 and 9 give true, while 6 and 1 give false.
	 */
	public boolean isSupportedObject(int anObjectType) {
		// object types 2 to 5 and 9
		return (anObjectType >= 2 && anObjectType <= 5)
				|| anObjectType == 9;
	}

	public void loadFromNode(TElKMIPNode aNode) {
		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");

		clear();
		// loadFromBaseNode returns the index of the value child, or a negative number when the
		// node has no usable value.
		int i = loadFromBaseNode(aNode);
		if (i < 0) {
			throw new EElKMIPError("Invalid Attribute");
		}
		TElKMIPNode ValueNode = aNode.getChildNode(i);
		// i3 starts at -1 and is raised before each use, so it visits indexes 0 to i2; with three
		// children i2 is 2 and the body runs for 0, 1 and 2.
		int i2 = ValueNode.getChildNodesCount() - 1;
		if (i2 >= 0) {
			int i3 = -1;
			do {
				i3++;
				// A child whose tag matches none of the three is skipped without error, and a
				// repeated tag overwrites the earlier value.
				if (SBBufferUtils.compareContent(ValueNode.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_TOTAL))
					setULTotal(ValueNode.getChildNode(i3).getValueAsInt64());

				if (SBBufferUtils.compareContent(ValueNode.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT))
					setULCount(ValueNode.getChildNode(i3).getValueAsInt64());

				if (SBBufferUtils.compareContent(ValueNode.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_UNIT)) {
					int unit = ValueNode.getChildNode(i3).getValueAsInteger();
					// The unit is checked here before setULUnit is called, so an unknown unit
					// stops the load with this error.
					if ((1 == unit) || (2 == unit)) {
						setULUnit(unit);
					}
					else {
						throw new EElKMIPError("Unknown Usage Limits Unit");
					}
				}

			}
			while (i2 > i3);
		}

		// A value node missing any of the three children fails here; for example, total and unit
		// alone leave FIsSetULCount false.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Attribute");
		}
	}

	public void saveToNode(TElKMIPNode aNode, boolean aUseCurrentVersion) {
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");

		// The base part is written first, and the value node is appended after it.
		super.saveToNode(aNode, aUseCurrentVersion);

		// addChildNode returns the new child's index, which the next three lines use to reach the
		// value node.
		int i = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
		aNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_TOTAL), 3, FULTotal));
		aNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT), 3, FULCount));
		aNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_UNIT), 5, FULUnit, null));
	}

	/**
	 * Each setter sets its presence mark, so even 0 counts as a given value.
	 */
	public final void setULCount(long aValue) { FIsSetULCount = true; FULCount = aValue; }
	public final void setULTotal(long aValue) { FIsSetULTotal = true; FULTotal = aValue; }

	public final void setULUnit(int aValue) {
		if (!((1 == aValue) || (2 == aValue))) {
			throw new EElKMIPError("Unknown Usage Limits Unit");
		}
		FULUnit = aValue;
	}

	// --- USAGE LIMITS TOTAL  --------------
	protected boolean FIsSetULTotal;
	protected long FULTotal;

	// --- USAGE LIMITS COUNT ---------------
	protected boolean FIsSetULCount;
	protected long FULCount;

	// --- ULUNIT ---------------
	protected int FULUnit;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
