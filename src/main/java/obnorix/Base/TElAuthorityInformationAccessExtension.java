/*
 * Holds TElAccessDescription entries that setValue rebuilds from DER bytes and that callers read
 * through getCount and getAccessDescription. FList owns the entries: setCount, remove, clearList
 * and Destroy free each entry they take out. setValue clears the list before parsing, so no entry
 * from an earlier value survives. setOID leaves the fixed OID unchanged.
 */
package obnorix.Base;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElAuthorityInformationAccessExtension extends TElCustomExtension {
	protected ArrayList  FList = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Grows the list with empty entries or shrinks it from the end, freeing each dropped one. With
	 * count 3, setCount(1) removes two entries and setCount(5) adds two, while setCount(3) changes
	 * nothing.
	 */
	public final void setCount(int value) {
		TElAccessDescription A = null;
		if (FList.getCount() <= value) {
			while (FList.getCount() < value) {
				FList.add_2(new TElAccessDescription());
			}
		}
		else {
			while (FList.getCount() > value) {
				A = (TElAccessDescription) ListEndAccessor.getItemFromEnd(FList, 1);
				ListEndRemover.removeFromEnd(FList, 1);
				{
					Object[] z = {A};
					SBUtils.freeAndNil(z);
					A = (TElAccessDescription)z[0];
				}
			}
		}
	}

@Override
	public void Destroy() {

		// clearList runs first so every entry is freed before FList itself is released.
		clearList();
		Object[] b = {FList};
		SBUtils.freeAndNil(b);
		FList = (ArrayList)b[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		clearList();
	}

	public final void clearList() {
		// Removes index 0 until the list is empty, freeing each entry right after it is taken out.
		while (FList.getCount() > 0) {
			TElAccessDescription o = null;
			o = (TElAccessDescription)FList.getItem(0);
			FList.removeAt(0);
			{
				Object[] z = {o};
				SBUtils.freeAndNil(z);
				o = (TElAccessDescription)z[0];
			}
		}
	}

	public final TElAccessDescription getAccessDescription(int index_) {
		return (TElAccessDescription)FList.getItem(index_);
	}

	public final int getCount() {
		return FList.getCount();
	}

	@Override
	public byte[] getOID() {
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS);
	}

	public final void remove(int index_) {
		TElAccessDescription A = null;
		A = (TElAccessDescription)FList.getItem(index_);
		FList.removeAt(index_);
		{
			Object[] z = {A};
			SBUtils.freeAndNil(z);
			A = (TElAccessDescription)z[0];
		}
	}

	@Override
	public void setOID(byte[] value) {
	}

	@Override
	public void setValue(byte[] value) {
		super.setValue(value);
		clearList();
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try {

			// Exactly one top-level element is accepted, and it must be a constructed SEQUENCE
			// (0x30).
			if (!tag.loadFromBuffer(value) || tag.getCount() != 1 || 
				!tag.getField(0).checkType((byte)0x30, true)) {

				raiseInvalidExtensionError();
			}
			else {
				int i;
				int stop;

				i = 0;
				for (stop = ((TElASN1ConstrainedTag)tag.getField(0)).getCount() - 1; stop >= i; i ++) {

					if (!((TElASN1ConstrainedTag)tag.getField(0)).getField(i).checkType((byte)0x30, true)) {
						raiseInvalidExtensionError();
						continue;
					}

					// Entries without exactly two fields, or whose first field is not an OID
					// (0x06), are skipped without error.
					if (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getCount() != 2 || 
						!((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getField(0).checkType((byte)0x06, false)) {

						continue;
					}

					TElAccessDescription data = new TElAccessDescription();
					data.FAccessMethod = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getField(0)).getContent();
					data.FGeneralName.loadFromTag(((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getField(1));

					FList.add_2(data);
				}
			}
		}
		finally {
			// The parse tree is freed on every exit path.
			Object[] z = {tag};
			SBUtils.freeAndNil(z);
			tag = (TElASN1ConstrainedTag)z[0];
		}
	}

	
public static void fpc_init_typed_consts_helper() {
		// No implementation needed
	}
}
