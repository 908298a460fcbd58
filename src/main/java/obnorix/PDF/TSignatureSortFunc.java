/*
 * Orders signatures by the original offset of their PDF objects. Items that are equal by equals
 * compare as 0 without reading offsets.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TSignatureSortFunc extends DestructibleObject implements Comparator 
{
	
	@Override
	public final int compare(Object aItem1, Object aItem2) {
		int result = 0;
		// Offsets 100 and 250 give -150, so the first signature sorts earlier. The long difference
		// is narrowed to int.
		if (!aItem1.equals(aItem2))
			result = (int)(((TElPDFSignature)aItem1).getPDFObject().getOrigOffset() - ((TElPDFSignature)aItem2).getPDFObject().getOrigOffset());
		else
			result = 0;
		return result;
	}
	public TSignatureSortFunc()  {}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

} // TSignatureSortFunc
