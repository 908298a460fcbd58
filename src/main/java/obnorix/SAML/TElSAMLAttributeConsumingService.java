/*
 * A plain data holder for one attribute-consuming service: its name, description and language,
 * plus the name, name format, friendly name and required flag of a single requested attribute.
 * Every getter and setter reads or writes one field with no checks, so nulls and empty strings
 * pass through.
 */
package obnorix.SAML;

import obnorix.Base.TSBBaseObject;

public class TElSAMLAttributeConsumingService extends TSBBaseObject 
{
	/**
	 * Strings start as null because the class has no constructor that sets them.
	 */
	protected String FServiceName;
	protected String FServiceDescription;
	protected String FLang;
	protected String FRequestedAttributeName;
	protected String FRequestedAttributeNameFmt;
	protected String FRequestedAttributeFriendlyName;
	/**
	 * Defaults to false, as a Java boolean field does, until setRequestedAttributeRequired is
	 * called.
	 */
	protected boolean FRequestedAttributeRequired;
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public String getLang() { return FLang; }

	public String getRequestedAttributeFriendlyName() { return FRequestedAttributeFriendlyName; }

	public String getRequestedAttributeName() { return FRequestedAttributeName; }

	public String getRequestedAttributeNameFmt() { return FRequestedAttributeNameFmt; }

	public boolean getRequestedAttributeRequired() { return FRequestedAttributeRequired; }

	public String getServiceDescription() { return FServiceDescription; }

	public String getServiceName() { return FServiceName; }

	public void setLang(String s) { FLang = s; }

	public void setRequestedAttributeFriendlyName(String s) { FRequestedAttributeFriendlyName = s; }

	public void setRequestedAttributeName(String s) { FRequestedAttributeName = s; }

	public void setRequestedAttributeNameFmt(String s) { FRequestedAttributeNameFmt = s; }

	public void setRequestedAttributeRequired(boolean z) { FRequestedAttributeRequired = z; }

	public void setServiceDescription(String s) { FServiceDescription = s; }

	public void setServiceName(String s) { FServiceName = s; }

}
