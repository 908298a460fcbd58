/*
 * Orders xref entries by generation number, then by object number when generations match.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TXrefSortByGen extends DestructibleObject implements Comparator 
{
	
	@Override
	public final int compare(Object aItem1, Object aItem2) {
		int result = 0;
		// Entry (obj 5, gen 0) sorts before (obj 2, gen 1). With equal generations, obj 3 sorts
		// before obj 7.
		if (((TElPDFXrefEntry)aItem2).GenN != ((TElPDFXrefEntry)aItem1).GenN)
			result = ((TElPDFXrefEntry)aItem1).GenN - ((TElPDFXrefEntry)aItem2).GenN;
		else
			result = ((TElPDFXrefEntry)aItem1).ObjN - ((TElPDFXrefEntry)aItem2).ObjN;
		return result;
	}
	public TXrefSortByGen()  {}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

} // TXrefSortByGen
