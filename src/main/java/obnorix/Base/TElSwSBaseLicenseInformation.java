package obnorix.Base;

/**
 * Base of the licence information that the SwS processing units fill in; the licence data itself
 * is in TElSwSLicenseInformation.
 */
public class TElSwSBaseLicenseInformation extends TSBBaseObject
{
	public TElSwSBaseLicenseInformation()
	{
		super();
	}
}
