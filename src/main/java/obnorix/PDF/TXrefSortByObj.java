/*
 * Orders xref entries by object number alone, ignoring generation. For example, ObjN 4 against 9
 * gives -5, and equal ObjN values compare as 0.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TXrefSortByObj extends DestructibleObject implements Comparator 
{
	
	@Override
	public final int compare(Object aItem1, Object aItem2) {
		return ((TElPDFXrefEntry)aItem1).ObjN - ((TElPDFXrefEntry)aItem2).ObjN;
	}
	public TXrefSortByObj()  {}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

} // TXrefSortByObj
