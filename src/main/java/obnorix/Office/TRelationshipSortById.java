/*
 * A comparator that orders relationships by their ID strings using an ordinal comparison. Both
 * arguments must be TElOfficeOpenXMLRelationship, or the casts throw ClassCastException.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.Base.SBUtils;

class TRelationshipSortById extends DestructibleObject implements Comparator
{
    public TRelationshipSortById()
    {
        super();
    }

	public final int compare(Object obj1, Object obj2)
	{
		String id1 = ((TElOfficeOpenXMLRelationship)obj1).getID();
		String id2 = ((TElOfficeOpenXMLRelationship)obj2).getID();
		// The result is computed before the release calls, which touch only temporary arrays.
		int result = SBOfficeXMLCore.wideCompareStrOrdinal(id1, id2);

        // Each ID is placed in a one-slot array for the release helper, and the array is not read
        // back.
        String[] tempObject = new String[1];
        ArrayHelper.initStrings(tempObject, 0);
        tempObject[0] = id1;
        SBUtils.releaseString(tempObject);

        String[] tempObject0 = new String[1];
        ArrayHelper.initStrings(tempObject0, 0);
        tempObject0[0] = id2;
        SBUtils.releaseString(tempObject0);

		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
    {
    }
	
	static {
		fpc_init_typed_consts_helper();
	}
}
