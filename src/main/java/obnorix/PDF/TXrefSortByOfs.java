/*
 * Orders xref entries by file offset Ofs, ascending.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TXrefSortByOfs extends DestructibleObject implements Comparator 
{
	
	@Override
	public final int compare(Object aItem1, Object aItem2) {
		int result = 0;
		// Offsets 500 and 120 give 380, so the second entry sorts first. The long difference is
		// narrowed to int.
		result = (int)(((TElPDFXrefEntry)aItem1).Ofs - ((TElPDFXrefEntry)aItem2).Ofs);
		return result;
	}
	public TXrefSortByOfs()  {}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

} // TXrefSortByOfs
