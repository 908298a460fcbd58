/*
 * Holds one postal address of a trust-service list as six strings (language, street, locality,
 * state or province, postal code, country) and moves it between those fields and an XML element.
 * loadFromXML reads the xml:lang attribute and the child elements in the namespace chosen by its
 * version argument. saveToXML writes them back in the namespace chosen by the inherited
 * FTSLVersion, so that field must hold the right version before saving. assign copies another
 * address field by field. clear and Destroy pass each string through SBUtils.releaseString, and
 * Destroy then runs the inherited teardown.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class  TElTSLPostalAddress extends TElTSLNode 
{
	/* TElTSLPostalAddress.Create */ public TElTSLPostalAddress(String xmlName)
	{
	super(xmlName);
	FLanguage = SBStrUtils.EmptyString;
	FStreetAddress = SBStrUtils.EmptyString;
	FLocality = SBStrUtils.EmptyString;
	FStateOrProvince = SBStrUtils.EmptyString;
	FPostalCode = SBStrUtils.EmptyString;
	FCountryName = SBStrUtils.EmptyString;
	}

	public static TElTSLPostalAddress create__fpcvirtualclassmethod__(java.lang.Class clz, String xmlName) { return new TElTSLPostalAddress(xmlName); }
 	/**
 	 * Builds a throwaway invoker bound to the method named create__fpcvirtualclassmethod__ with
 	 * (Class, String) parameters on clz, copies it into ci with fpcDeepCopy, then calls it with
 	 * xmlName alone and returns the result as this type.
 	 */
 	public static TElTSLPostalAddress create(java.lang.Class clz, String xmlName) 
 	{ 
 		CreateInvoker ci = new CreateInvoker();
 		new CreateInvoker(clz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(ci);
 		return ci.invoke(xmlName);
 	}
	
 	/**
 	 * Typed wrapper whose invoke casts the result of invokeObjectFunc to TElTSLPostalAddress, so a
 	 * bound method that returns any other type ends in a ClassCastException.
 	 */
 	public final static class CreateInvoker extends VirtualClassMethodInvoker
 	{
 		public CreateInvoker(MethodRecord m)
 		{
 			super(m);
 		}
 		
 		public CreateInvoker(Object clazz, String methodName, Class[] args)
 		{
 			super(clazz, methodName, args);
 		}

		public CreateInvoker()
		{
		}

 		public final TElTSLPostalAddress invoke(String xmlName)
 		{
 			return (TElTSLPostalAddress)invokeObjectFunc(new Object[]{xmlName});
 		}
 	}
	
	/**
	 * The six address parts; isEmpty and the optional-element checks in saveToXML treat null and
	 * zero length alike.
	 */
	protected String FLanguage;
	protected String FStreetAddress;
	protected String FLocality;
	protected String FStateOrProvince;
	protected String FPostalCode;
	protected String FCountryName;
	/**
	 * Each field goes through a one-element array because SBUtils.releaseString works on the slot;
	 * whatever the helper leaves in the slot is written back before the base class is torn down.
	 */
	public void Destroy()
	{/* TElTSLPostalAddress */
		String[] tmpStr0 = new String[1];
		ArrayHelper.initStringArray(tmpStr0, 0);
		tmpStr0[0] = FLanguage;
		SBUtils.releaseString(tmpStr0);
		FLanguage = tmpStr0[0];
		String[] tmpStr1 = new String[1];
		ArrayHelper.initStringArray(tmpStr1, 0);
		tmpStr1[0] = FStreetAddress;
		SBUtils.releaseString(tmpStr1);
		FStreetAddress = tmpStr1[0];
		String[] tmpStr2 = new String[1];
		ArrayHelper.initStringArray(tmpStr2, 0);
		tmpStr2[0] = FLocality;
		SBUtils.releaseString(tmpStr2);
		FLocality = tmpStr2[0];
		String[] tmpStr3 = new String[1];
		ArrayHelper.initStringArray(tmpStr3, 0);
		tmpStr3[0] = FStateOrProvince;
		SBUtils.releaseString(tmpStr3);
		FStateOrProvince = tmpStr3[0];
		String[] tmpStr4 = new String[1];
		ArrayHelper.initStringArray(tmpStr4, 0);
		tmpStr4[0] = FPostalCode;
		SBUtils.releaseString(tmpStr4);
		FPostalCode = tmpStr4[0];
		String[] tmpStr5 = new String[1];
		ArrayHelper.initStringArray(tmpStr5, 0);
		tmpStr5[0] = FCountryName;
		SBUtils.releaseString(tmpStr5);
		FCountryName = tmpStr5[0];
		super.Destroy();
	}

	/**
	 * Rejects any source that is not a TElTSLPostalAddress with EElTSLError 741381 before touching
	 * state, null included because instanceof is false for null; the base assign runs first, then
	 * the six string references are shared with the source.
	 */
	public void assign(TElTSLNode source)
	{/* TElTSLPostalAddress */
		if (!(source instanceof TElTSLPostalAddress))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(source);
		TElTSLPostalAddress pa;
		pa = (TElTSLPostalAddress) (source);
		FLanguage = pa.FLanguage;
		FStreetAddress = pa.FStreetAddress;
		FLocality = pa.FLocality;
		FStateOrProvince = pa.FStateOrProvince;
		FPostalCode = pa.FPostalCode;
		FCountryName = pa.FCountryName;
	}

	/**
	 * Runs the base clear first, then releases the six fields the same way as Destroy but without
	 * calling the base Destroy.
	 */
	public void clear()
	{/* TElTSLPostalAddress */
		super.clear();
		String[] tmpStr0 = new String[1];
		ArrayHelper.initStringArray(tmpStr0, 0);
		tmpStr0[0] = FLanguage;
		SBUtils.releaseString(tmpStr0);
		FLanguage = tmpStr0[0];
		String[] tmpStr1 = new String[1];
		ArrayHelper.initStringArray(tmpStr1, 0);
		tmpStr1[0] = FStreetAddress;
		SBUtils.releaseString(tmpStr1);
		FStreetAddress = tmpStr1[0];
		String[] tmpStr2 = new String[1];
		ArrayHelper.initStringArray(tmpStr2, 0);
		tmpStr2[0] = FLocality;
		SBUtils.releaseString(tmpStr2);
		FLocality = tmpStr2[0];
		String[] tmpStr3 = new String[1];
		ArrayHelper.initStringArray(tmpStr3, 0);
		tmpStr3[0] = FStateOrProvince;
		SBUtils.releaseString(tmpStr3);
		FStateOrProvince = tmpStr3[0];
		String[] tmpStr4 = new String[1];
		ArrayHelper.initStringArray(tmpStr4, 0);
		tmpStr4[0] = FPostalCode;
		SBUtils.releaseString(tmpStr4);
		FPostalCode = tmpStr4[0];
		String[] tmpStr5 = new String[1];
		ArrayHelper.initStringArray(tmpStr5, 0);
		tmpStr5[0] = FCountryName;
		SBUtils.releaseString(tmpStr5);
		FCountryName = tmpStr5[0];
	}

	public String getCountryName()
	{/* TElTSLPostalAddress */
		return FCountryName;
	}

	public String getLanguage()
	{/* TElTSLPostalAddress */
		return FLanguage;
	}

	public String getLocality()
	{/* TElTSLPostalAddress */
		return FLocality;
	}

	public String getPostalCode()
	{/* TElTSLPostalAddress */
		return FPostalCode;
	}

	public String getStateOrProvince()
	{/* TElTSLPostalAddress */
		return FStateOrProvince;
	}

	public String getStreetAddress()
	{/* TElTSLPostalAddress */
		return FStreetAddress;
	}

	/**
	 * True only when all six parts are null or zero length; for example, an address holding only
	 * the postal code 1000 is not empty.
	 */
	public boolean isEmpty()
	{/* TElTSLPostalAddress */
		return (FLanguage == null || FLanguage.length() == 0) && (FStreetAddress == null || FStreetAddress.length() == 0) && (FLocality == null || FLocality.length() == 0) && (FStateOrProvince == null || FStateOrProvince.length() == 0) && (FPostalCode == null || FPostalCode.length() == 0) && (FCountryName == null || FCountryName.length() == 0);
	}

	/**
	 * The language is always overwritten from the xml:lang attribute, but a missing child element
	 * leaves its field as it was. Loading into an address that already holds values therefore
	 * keeps the old value for each absent child. Children are matched by local name in the
	 * namespace that SBTrustedListCore.getTSLNamespaceURI gives for version.
	 */
	public void loadFromXML(TElXMLDOMElement el, short version)
	{/* TElTSLPostalAddress */
		super.loadFromXML(el, version);
		FLanguage = SBXMLUtils.xmlStringToString(el.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
		String namespace;
		namespace = SBTrustedListCore.getTSLNamespaceURI(version);
		TElXMLDOMElement child;
		child = SBXMLUtils.findChildElement(el, "StreetAddress", namespace);
		if (child != null)
			FStreetAddress = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(el, "Locality", namespace);
		if (child != null)
			FLocality = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(el, "StateOrProvince", namespace);
		if (child != null)
			FStateOrProvince = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(el, "PostalCode", namespace);
		if (child != null)
			FPostalCode = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
		child = SBXMLUtils.findChildElement(el, "CountryName", namespace);
		if (child != null)
			FCountryName = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(child));
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmldoc, TElXMLCustomFormatter formatter)
	{/* TElTSLPostalAddress */
		TElXMLDOMElement element;
		element = super.saveToXML(xmldoc, formatter);
		// The xml:lang attribute is written even when FLanguage is empty.
		element.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));
		String namespace;
		namespace = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, xmldoc.createElementNS(namespace, "StreetAddress"), SBXMLUtils.stringToXMLString(FStreetAddress), (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, xmldoc.createElementNS(namespace, "Locality"), SBXMLUtils.stringToXMLString(FLocality), (short) 0);
		if (FStateOrProvince != null && FStateOrProvince.length() > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, xmldoc.createElementNS(namespace, "StateOrProvince"), SBXMLUtils.stringToXMLString(FStateOrProvince), (short) 0);
		if (FPostalCode != null && FPostalCode.length() > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, xmldoc.createElementNS(namespace, "PostalCode"), SBXMLUtils.stringToXMLString(FPostalCode), (short) 0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, xmldoc.createElementNS(namespace, "CountryName"), SBXMLUtils.stringToXMLString(FCountryName), (short) 0);
		return element;
	}

	public void setCountryName(String Value)
	{/* TElTSLPostalAddress */
		FCountryName = Value;
	}

	public void setLanguage(String Value)
	{/* TElTSLPostalAddress */
		FLanguage = Value;
	}

	public void setLocality(String Value)
	{/* TElTSLPostalAddress */
		FLocality = Value;
	}

	public void setPostalCode(String Value)
	{/* TElTSLPostalAddress */
		FPostalCode = Value;
	}

	public void setStateOrProvince(String Value)
	{/* TElTSLPostalAddress */
		FStateOrProvince = Value;
	}

	public void setStreetAddress(String Value)
	{/* TElTSLPostalAddress */
		FStreetAddress = Value;
	}

	/**
	 * Creates an empty TElTSLPostalAddress object.
	 */
	public TElTSLPostalAddress()
	{/* TElTSLPostalAddress */
		// Fixes the element name to PostalAddress, the local name that TElTSLPostalAddressList
		// looks for when it loads its children.
		super("PostalAddress");
		FLanguage = SBStrUtils.EmptyString;
		FStreetAddress = SBStrUtils.EmptyString;
		FLocality = SBStrUtils.EmptyString;
		FStateOrProvince = SBStrUtils.EmptyString;
		FPostalCode = SBStrUtils.EmptyString;
		FCountryName = SBStrUtils.EmptyString;
	}

	static
	{/* TElTSLPostalAddress */
		initTypedConsts();
	}

	public static void initTypedConsts()
	{/* TElTSLPostalAddress */
		;
	}

}
