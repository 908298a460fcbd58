/*
 * Keeps an owned, ordered list of TElXMLQualifyingPropertiesReference objects in a backing
 * ArrayList. Removing an entry with delete or clear also frees it, and Destroy clears the list
 * before freeing the backing list itself. Bad indexes passed to delete or
 * getQualifyingPropertiesRef raise EElXMLAdESError 724995.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLQualifyingPropertiesReferenceList extends EventSender
{
	
	protected ArrayList FQualifyingPropertiesRefs = new ArrayList();
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void Destroy() {
		clear();
		// freeAndNil works on a one-slot array so it can set the slot to null, and reading the
		// slot back stores that result in the field.
		Object[] copyOfFQualifyingPropertiesRefs = new Object[]{FQualifyingPropertiesRefs};
		SBUtils.freeAndNil(copyOfFQualifyingPropertiesRefs);
		FQualifyingPropertiesRefs = (ArrayList)copyOfFQualifyingPropertiesRefs[0];
		super.Destroy();
	}
	
	public final int add(TElXMLQualifyingPropertiesReference inst) {
		// A null reference is never stored; the caller gets -1 instead of a list index.
		return (((inst == null)) ? (-1) : (FQualifyingPropertiesRefs.add_2(inst)));
	}
	
	public final void clear() {
		int i = 0;
		// This guard skips the loop for an empty list, where the do-while would otherwise run once
		// and touch index 0.
		if (FQualifyingPropertiesRefs.getCount() - 1 >= 0) {
			i = -1;
			do {
				i++;
				if (FQualifyingPropertiesRefs.getItem(i) != null)
					((TElXMLQualifyingPropertiesReference)(FQualifyingPropertiesRefs.getItem(i))).Free();
				// The slot is nulled after its object is freed, so the list holds no freed objects
				// before it is emptied below.
				FQualifyingPropertiesRefs.setItem(i,null);
			} while (i != FQualifyingPropertiesRefs.getCount() - 1);
		}
		FQualifyingPropertiesRefs.clear();
	}
	
	public final void delete(int index) {
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		if (FQualifyingPropertiesRefs.getItem(index) != null)
			((TElXMLQualifyingPropertiesReference)(FQualifyingPropertiesRefs.getItem(index))).Free();
		FQualifyingPropertiesRefs.removeAt(index);
	}
	
	public final int getCount() {
		return FQualifyingPropertiesRefs.getCount();
	}
	
	public final TElXMLQualifyingPropertiesReference getQualifyingPropertiesRef(int index) {
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return ((TElXMLQualifyingPropertiesReference)(FQualifyingPropertiesRefs.getItem(index)));
	}
	
	public final void insert(int index, TElXMLQualifyingPropertiesReference value) {
		FQualifyingPropertiesRefs.insert(index, value);
	}
	
}
