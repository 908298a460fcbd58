/*
 * Owns an ordered list of TElKMIPExtensionInformation objects stored in an ArrayList. add()
 * creates each entry, and clear(), remove() and Destroy() free them. Callers fill or copy entries
 * through their index.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPExtensionInformationList extends TSBBaseObject
{
	public TElKMIPExtensionInformationList() {
		super();
		FItems = new ArrayList();
	}

	/**
	 * Frees the entries first, then uses a one-element array so freeAndNil can release the list
	 * and hand back the cleared reference.
	 */
	public void Destroy() {
		if (FItems.getCount() > 0) {
			clear();
		}

		Object[] t = new Object[] {FItems};
		SBUtils.freeAndNil(t);
		FItems = (ArrayList) t[0];

		super.Destroy();
	}

	/**
	 * Creates an entry with an empty name and returns its index from add_2; the entry fails isSet
	 * until a name is given.
	 */
	public final int add() {
		return FItems.add_2(new TElKMIPExtensionInformation((String)""));
	}

	public final void assign(TElKMIPExtensionInformationList source) {
		clear();

		if (source != null) {
			int i;
			i = -1;
			for (int t1 = source.getCount() - 1, t2 = 0; t2 <= t1; t2++) {
				i++;

				// Each source entry is copied into a new entry owned by this list, so the two
				// lists share no items.
				getItems(add()).assign(source.getItemAt(i));
			}
		}
	}

	public final void clear() {
		int i;

		{
			i = -1;
			// Every entry is freed before the ArrayList is emptied, because removing the
			// references alone would skip Free().
			for (int t2 = (FItems.getCount() - 1) + 1, t3 = 0; t3 < t2; t3++) {
				i++;
				((DestructibleObject)(FItems.getItem(i))).Free();
			}
		}

		FItems.clear();
	}

	public final int getCount() {
		return FItems.getCount();
	}

	public final TElKMIPExtensionInformation getItem(int i) {
		return (TElKMIPExtensionInformation) getItems(i);
	}

	public final TElKMIPExtensionInformation getItems(int i) {
		// Returns null for any index at or past the count; negative indexes go straight to
		// FItems.getItem.
		return (FItems.getCount() <= i) ? null : (TElKMIPExtensionInformation) FItems.getItem(i);
	}

	public final void remove(int i) {
		((TElKMIPExtensionInformation)(FItems.getItem(i))).Free();
		FItems.removeAt(i);
	}

	public final TElKMIPExtensionInformation getItemAt(int i) {
		return getItems(i);
	}

	protected ArrayList FItems;
}
