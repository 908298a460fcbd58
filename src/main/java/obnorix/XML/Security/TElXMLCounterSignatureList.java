/*
 * Keeps an ordered list of counter signatures and owns each one: clear, delete and Destroy free
 * the items they remove.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCounterSignatureList extends DestructibleObject {
	protected ArrayList FCounterSignatures;

	public TElXMLCounterSignatureList() {
		FCounterSignatures = new ArrayList();
	}

	static public void fpc_init_typed_consts_helper() { }

	@Override
	public void Destroy() {
		clear();
		{ ArrayList __temp0[] = { FCounterSignatures }; SBUtils.freeAndNil(__temp0); FCounterSignatures = __temp0[0]; }
		super.Destroy();
	}

	public final int add(TElXMLCounterSignature counterSignature) {
		// Null entries are never stored; -1 is returned for them, otherwise the result of add_2.
		return counterSignature == null ? -1 : FCounterSignatures.add_2(counterSignature);
	}

	/**
	 * Frees each item and nulls its slot, then empties the list.
	 */
	public final void clear() {
		{
			int i = 0;
			int stop = FCounterSignatures.getCount() - 1;
			if (i <= stop)
				do {
					((TElXMLCounterSignature)FCounterSignatures.getItem(i)).Free();
					FCounterSignatures.setItem(i, null);
				} while (!(i++ >= stop));
		}
		FCounterSignatures.clear();
	}

	public final void delete(int index) {
		// Valid indexes run from 0 to count minus 1. With two items, index 2 throws
		// EElXMLAdESError.
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		((TElXMLCounterSignature)FCounterSignatures.getItem(index)).Free();
		FCounterSignatures.removeAt(index);
	}

	public final int getCount() {
		return FCounterSignatures.getCount();
	}

	public final TElXMLCounterSignature getCounterSignature(int index) {
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElXMLCounterSignature)FCounterSignatures.getItem(index);
	}

	public final void insert(int index, TElXMLCounterSignature counterSignature) {
		// Unlike add, the given index and value go straight to the underlying list unchecked.
		FCounterSignatures.insert(index, counterSignature);
	}

	static {
		TElXMLCounterSignatureList.fpc_init_typed_consts_helper();
	}
}
