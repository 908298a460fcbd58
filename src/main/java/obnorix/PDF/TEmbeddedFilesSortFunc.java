/*
 * Orders name-value pairs by comparing the string form of their FName fields with
 * SBStrUtils.compareStr.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.Base.SBStrUtils;

class TEmbeddedFilesSortFunc extends DestructibleObject implements Comparator 
{
	
	@Override
	public final int compare(Object aItem1, Object aItem2) {
		int result = 0;
		// Both items must be TElPDFNameValuePair instances, or the casts throw ClassCastException.
		result = SBStrUtils.compareStr(((TElPDFNameValuePair)aItem1).FName.getStr(), ((TElPDFNameValuePair)aItem2).FName.getStr());
		return result;
	}
	public TEmbeddedFilesSortFunc()  {}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

} // TEmbeddedFilesSortFunc
