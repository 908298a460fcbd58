/*
 * A comparator that orders compound-file entries by the printable form of their names, using an
 * ordinal string comparison rather than a locale-aware one. Both arguments must be
 * TElCompoundFileCustomEntry, or the casts throw ClassCastException.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.Base.SBUtils;

class TEntriesSortByPrintableName extends DestructibleObject implements Comparator
{
	public TEntriesSortByPrintableName()
	{
		super();
	}
	
	public final int compare(Object obj1, Object obj2)
	{
		String name1 = SBOfficeSecurity.getPrintableName(((TElCompoundFileCustomEntry)obj1).getName());
		String name2 = SBOfficeSecurity.getPrintableName(((TElCompoundFileCustomEntry)obj2).getName());
		// The result is fixed here; the release calls below act only on temporary one-slot arrays.
		int result = SBOfficeXMLCore.wideCompareStrOrdinal(name1, name2);

        // Each name goes into a one-slot array for the release helper, and the array is not read
        // back.
        String[] tempObject = new String[1];
        ArrayHelper.initStrings(tempObject, 0);
        tempObject[0] = name1;
        SBUtils.releaseString(tempObject);

        String[] tempObject0 = new String[1];
        ArrayHelper.initStrings(tempObject0, 0);
        tempObject0[0] = name2;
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
