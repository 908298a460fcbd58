/*
 * Base class that carries a free-form tag object and a lazily created internal object ID. It also
 * passes the license key through to SBUtils.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TSBBaseObject extends DestructibleObject
{
	protected Object FTag;
	protected String FInternalObjectID;

	public final String getInternalObjectID()
	{
		String result = null;
		// Null and empty both trigger generation; once set, the same ID is returned on every later
		// call.
		if (FInternalObjectID == null || FInternalObjectID.length() == 0)
			FInternalObjectID = SBRandom.sbRndString(8);
		result = FInternalObjectID;
		return result;
	}

	public final String getRuntimeLicense()
	{
		return SBUtils.getRuntimeKey();
	}

	public final void setRuntimeLicense(String aValue)
	{
		String lickey = "";
		// Example: null, empty or "-" each pass an empty key to SBUtils.setLicenseKey, and any
		// other value goes through unchanged.
		if (aValue != null && aValue.length() > 0)
			lickey = (aValue.equals("-")) ? "" : aValue;
		SBUtils.setLicenseKey(lickey);
	}

	public Object getTag()
	{
		return FTag;
	}

	public void setTag(Object aValue)
	{
		FTag = aValue;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
