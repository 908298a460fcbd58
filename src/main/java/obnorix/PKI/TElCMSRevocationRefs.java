/*
 * CMS property whose value is a SEQUENCE of TElCMSRevocationRef entries, with the encoded bytes
 * cached in FValue. add, clear and remove set FRecalculateValue. While that flag is set, getValue
 * encodes the list using the current write mode and explicit-tag setting; otherwise it returns a
 * copy of FValue. setValue parses bytes into a fresh list and clears the flag.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;

/**
 * CMS attribute holding a list of revocation references.
 */
public class TElCMSRevocationRefs extends TElCMSProperty
{
	/**
	 * Owns its entries; clear, remove and Destroy free them.
	 */
	protected ArrayList FList = new ArrayList(); // of TElCMSRevocationRef
	protected TSBCMSRevocationRefsWriteMode FWriteMode;
	protected boolean FAddASN1ExplicitTagsForEmptyRecords;
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElCMSRevocationRefs() {
		super();
		// By default CRLs, OCSPs and other refs are all written, and empty [0]/[1] wrappers are
		// omitted.
		FWriteMode = TSBCMSRevocationRefsWriteMode.rrwmWriteAll;
		FAddASN1ExplicitTagsForEmptyRecords = false;
	}
	
	@Override
	public void Destroy() {
		clear();
		Object[] listHolder = {FList};
		SBUtils.freeAndNil(listHolder);
		FList = (ArrayList)listHolder[0];
		super.Destroy();
	}
	
	/**
	 * Appends an empty entry, returns its index and marks the value for re-encoding.
	 */
	public final int add() {
		int result;
		TElCMSRevocationRef ref = null;
		ref = new TElCMSRevocationRef();
		result = FList.add_2(ref);
		FRecalculateValue = true;
		return result;
	}
	
	public final void clear() {
		TElCMSRevocationRef ref;
		
		for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
		{
			ref = (TElCMSRevocationRef)FList.getItem(i);
			ref.Free();
		}
		FList.clear();
		FRecalculateValue = true;
	}
	
	public boolean getAddASN1ExplicitTagsForEmptyRecords() {
		return FAddASN1ExplicitTagsForEmptyRecords;
	}
	
	@Override
	public byte[] getObjectID() {
		return TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS);
	}
	
	public final int getRefCount() {
		return FList.getCount();
	}
	
	public final TElCMSRevocationRef getRevocationRef(int index) {
		return (TElCMSRevocationRef)FList.getItem(index);
	}
	
	/**
	 * Leaves FRecalculateValue as it is, so once the flag is set, every call re-encodes until
	 * setValue clears it.
	 */
	@Override
	public byte[] getValue() {
		TElASN1ConstrainedTag tag;
		byte[] s = new byte[]{};
		byte[] result = new byte[0];
		byte[][] temp2;
		int[] origLen;
		
		if (!FRecalculateValue)
		{
			// Copy currently assigned value from FValue
			result = SBBufferUtils.cloneArray(FValue);
			return result;
		}
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			tag.setTagId((byte)0x30);
			// Each entry encodes itself into its own new constrained child of the outer SEQUENCE.
			for (int i = 0, stop = getRefCount() - 1;  i <= stop; i++)
			{
				getRevocationRef(i).saveToTag((TElASN1ConstrainedTag)tag.getField(tag.addField(true)), FAddASN1ExplicitTagsForEmptyRecords, FWriteMode);
			}
			temp2 = new byte[1][];
				ArrayHelper.initialize(temp2, 0);
				temp2[0] = s;
			origLen = new int[]{ 0 };
			// Two passes: the first saveToBuffer reports the needed length through origLen, the
			// buffer is resized to it, and the second call writes the bytes.
			tag.saveToBuffer(temp2, origLen);
			s = temp2[0];
			s = (byte[])ArrayHelper.resize(s, new byte[origLen[0]], false, true);
			temp2 = new byte[1][];
				ArrayHelper.initialize(temp2, 0);
				temp2[0] = s;
			tag.saveToBuffer(temp2, origLen);
			result = (byte[])ArrayHelper.resize(temp2[0], new byte[origLen[0]], false, true);
		}
		finally {
			Object[] tagHolder = {tag};
			SBUtils.freeAndNil(tagHolder);
			tag = (TElASN1ConstrainedTag)tagHolder[0];
		}
		
		// Caches a separate copy, so the caller can change the returned array without touching
		// FValue.
		FValue = SBBufferUtils.cloneArray(result);
		return result;
	}
	
	public TSBCMSRevocationRefsWriteMode getWriteMode() {
		TSBCMSRevocationRefsWriteMode result;
		result = TSBCMSRevocationRefsWriteMode.rrwmWriteAll;
		result = FWriteMode;
		return result;
	}
	
	public final void remove(int index) {
		TElCMSRevocationRef ref;
		ref = (TElCMSRevocationRef)FList.getItem(index);
		ref.Free();
		FList.removeAt(index);
		FRecalculateValue = true;
	}
	
	/**
	 * Neither this setter nor setWriteMode marks the value stale, so after setValue they take
	 * effect only once add, clear or remove sets the flag.
	 */
	public void setAddASN1ExplicitTagsForEmptyRecords(boolean value) {
		FAddASN1ExplicitTagsForEmptyRecords = value;
	}
	
	@Override
	public void setValue(byte[] value) {
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag refsTag;
		boolean f;
		int i;

		// The list is emptied before parsing, so a failed parse leaves it empty or partly filled,
		// with FRecalculateValue still true.
		clear();
		super.setValue(value);
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			// loadFromBuffer places the decoded top-level elements under tag as children, and
			// exactly one SEQUENCE is accepted there.
			f = tag.loadFromBuffer(value);
			if (!f)
			{
				throw new EElCMSError(0x2402, "Invalid revocation references");
			}
			if ((tag.getCount() != 1) || !tag.getField(0).checkType((byte)0x30, true))
			{
				throw new EElCMSError(0x2402, "Invalid revocation references");
			}
			refsTag = (TElASN1ConstrainedTag)tag.getField(0);
			int stop = refsTag.getCount() - 1;
			for (i = 0; i <= stop; i++)
			{
				// Primitive children are skipped; each constrained child becomes a new entry.
				if (refsTag.getField(i).getIsConstrained())
				{
					getRevocationRef(add()).loadFromTag((TElASN1ConstrainedTag)refsTag.getField(i));
				}
			}
		}
		finally {
			Object[] tagHolder = {tag};
			SBUtils.freeAndNil(tagHolder);
			tag = (TElASN1ConstrainedTag)tagHolder[0];
		}
		// Cleared only after a successful parse, so getValue then returns a copy of FValue instead
		// of re-encoding.
		FRecalculateValue = false;
	}
	
	public void setWriteMode(TSBCMSRevocationRefsWriteMode value) {
		FWriteMode = value;
	}
}
