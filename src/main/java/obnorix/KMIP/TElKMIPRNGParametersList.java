/*
 * Keeps an ordered collection of TElKMIPRNGParameters objects that it creates and frees itself.
 * add appends a fresh default instance and returns its index. assign clears the list, then copies
 * each source item into a newly added one. clear and remove free each item before dropping it from
 * the list, and Destroy clears the items before freeing the list.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPRNGParametersList extends TSBBaseObject {

	public static void fpc_init_typed_consts_helper() {
	}

	protected ArrayList FItems = new ArrayList();

	public final int getCount() {
		return FItems.getCount();
	}

	/**
	  Returns the item at the specified position in the collection.
	  
	*/
	public final TElKMIPRNGParameters getItem(int idx) {
		return getItems(idx);
	}

	public final TElKMIPRNGParameters getItems(int idx) {
		// An index at or past the count yields null instead of reaching FItems.getItem.
		return FItems.getCount() <= idx ? null : (TElKMIPRNGParameters)FItems.getItem(idx);
	}

	public void Destroy() {
		if (FItems.getCount() > 0) {
			clear();
		}
		{ Object[] __temp = {FItems}; SBUtils.freeAndNil(__temp); FItems = (ArrayList)__temp[0]; }
		super.Destroy();
	}

	public final int add() {
		return FItems.add_2(new TElKMIPRNGParameters());
	}

	public final void assign(TElKMIPRNGParametersList value) {
		int i;
		clear();
		if (value != null) {
			for (i = 0; i <= value.getCount() - 1; i ++) {
				getItems(add()).assign(value.getItemValue(i));
			}
		}
	}

	public final void clear() {
		int i;
		for (i = 0; i <= FItems.getCount() - 1; i ++) {
			((DestructibleObject)FItems.getItem(i)).Free();
		}
		FItems.clear();
	}

	public final void remove(int idx) {
		((TElKMIPRNGParameters)FItems.getItem(idx)).Free();
		FItems.removeAt(idx);
	}

	public final TElKMIPRNGParameters getItemValue(int index) {
		return getItems(index);
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
