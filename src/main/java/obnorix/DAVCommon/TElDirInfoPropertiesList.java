/*
 * Keeps an ordered list of TElDirInfoProperty objects that it owns: clear and Destroy call Free on
 * every entry before emptying or freeing the list. The index-based getters return null for an
 * index outside 0..count-1, and remove does nothing for such an index.
 */
package obnorix.DAVCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoPropertiesList extends TSBBaseObject  
{
	static
	{
		fpc_init_typed_consts_helper( );
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	protected ArrayList FList = new ArrayList();
	
	@Override
	public void Destroy() {
		// The loop starts at -1 and increments before use, so it visits 0..count-1 and skips
		// entirely when the list is empty.
		for (int i = -1, stop = FList.getCount() - 1; stop > i; ) {
			i++;
			((TElDirInfoProperty)(FList.getItem(i))).Free();
		}
		Object[] tmpObj = {FList};
		SBUtils.freeAndNil(tmpObj);
		FList = (ArrayList)tmpObj[0];
		super.Destroy();
	}

	public final void add(TElDirInfoProperty prop) {
		FList.add(prop);
	}

	public final void clear() {
		for (int i = -1, stop = FList.getCount() - 1; stop > i; ) {
			i++;
			((TElDirInfoProperty)(FList.getItem(i))).Free();
		}
		FList.clear();
	}

	/**
	 * True only for exactly one entry; getSingleProperty uses the same test, so for zero or two
	 * entries it returns null.
	 */
	public final boolean getIsSingle() {
		return FList.getCount() == 1;
	}

	public final TElDirInfoProperty getSingleProperty() {
		TElDirInfoProperty Result = null;
		Result = null;
		if (FList.getCount() == 1) {
			Result = ((TElDirInfoProperty)(FList.getItem(0)));
		}
		return Result;
	}

	public final TElDirInfoProperty getSubProperty(int index) {
		TElDirInfoProperty Result = null;
		Result = null;
		if ((index >= 0) && (FList.getCount() > index)) {
			Result = ((TElDirInfoProperty)(FList.getItem(index)));
		}
		return Result;
	}

	public final int getSubPropertyCount() {
		return FList.getCount();
	}

	public final void insert(int index, TElDirInfoProperty prop) {
		FList.insert(index, prop);
	}

	public final void remove(int index) {
		if ((index >= 0) && (FList.getCount() > index)) {
			FList.removeAt(index);
		}
	}
}
