/*
 * Represents one URI together with its xml:lang language as a TSL element, named URI by default.
 * loadFromXML lets the base validate the element and clear this node, then reads the language from
 * the xml:lang attribute and the URI from the element's text. saveToXML lets the base create the
 * element and then adds the attribute and the text. isEmpty is true only when both strings are
 * empty or null.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangURI extends TElTSLNode
{

	protected String FURI;
	
	protected String FLanguage;
	
	public TElTSLMultiLangURI()
	{
		super("URI");
		FURI = SBStrUtils.EmptyString;
		FLanguage = SBStrUtils.EmptyString;
	}
	
	public TElTSLMultiLangURI(String aXMLName)
	{
		super(aXMLName);
		FURI = SBStrUtils.EmptyString;
		FLanguage = SBStrUtils.EmptyString;
	}	
	
	/**
	 * Builds a method pointer to the static create__fpcvirtualclassmethod__(Class, String) on cls
	 * and invokes it with AXMLName, so the class passed in decides which constructor runs.
	 */
	public static TElTSLMultiLangURI create(Class cls, String AXMLName)
	{
		CreateMethod ptr = new CreateMethod();
		MethodPointer valueof_ptr = new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class []{Class.class, String.class});
		valueof_ptr.fpcDeepCopy(ptr);
		return ptr.invoke(AXMLName);		
	}
	
	public static TElTSLMultiLangURI create__fpcvirtualclassmethod__(Class cls, String AXMLName)
	{
		return new TElTSLMultiLangURI(AXMLName);
	}
	
	@Override
	public void Destroy()
	{
		// Each string goes through a one-element array so releaseString can replace it, and the
		// replacement is written back into the field.
		String[] uriRef = new String[1];
		ArrayHelper.initStringArray(uriRef, 0);
		uriRef[0] = FURI;
		SBUtils.releaseString(uriRef);
		FURI = uriRef[0];
		String[] languageRef = new String[1];
		ArrayHelper.initStringArray(languageRef, 0);
		languageRef[0] = FLanguage;
		SBUtils.releaseString(languageRef);
		FLanguage = languageRef[0];
		super.Destroy();
	}

	@Override
	public void assign(TElTSLNode Source)
	{
		if (!(Source instanceof TElTSLMultiLangURI))
			throw new EElTSLError(0x000B5005, "Invalid type cast");
		super.assign(Source);
		TElTSLMultiLangURI tmpSource = (TElTSLMultiLangURI)Source;
		// Java strings are immutable, so sharing the source's references is enough to copy them.
		FLanguage = tmpSource.FLanguage;
		FURI = tmpSource.FURI;
	}

	@Override
	public void clear()
	{
		super.clear();
		// Releases both strings the same way Destroy does, after the base clear.
		String[] uriRef = new String[1];
		ArrayHelper.initStringArray(uriRef, 0);
		uriRef[0] = FURI;
		SBUtils.releaseString(uriRef);
		FURI = uriRef[0];
		String[] languageRef = new String[1];
		ArrayHelper.initStringArray(languageRef, 0);
		languageRef[0] = FLanguage;
		SBUtils.releaseString(languageRef);
		FLanguage = languageRef[0];
	}

	public String getLanguage()
	{
		String result = null;
		result = FLanguage;
		return result;
	}

	public String getURI()
	{
		String result = null;
		result = FURI;
		return result;
	}

	@Override
	public boolean isEmpty()
	{
		boolean result = false;
		// A null field counts as length 0, so null and the empty string both count as empty. For
		// example, an empty URI with language en is not empty.
		result = ((FURI == null ? 0 : FURI.length()) == 0) && ((FLanguage == null ? 0 : FLanguage.length()) == 0);
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element, short TSLVersion)
	{
		super.loadFromXML(Element, TSLVersion);
		// The base loadFromXML has already cleared this node. It throws unless the element's local
		// name and namespace match this node's name and the TSL version.
		FLanguage = SBXMLUtils.xmlStringToString(Element.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
		FURI = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(Element));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		result = super.saveToXML(Document, Formatter);
		// The xml:lang attribute is written even when the language is empty.
		result.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));
		// The URI goes in as the element's text content, which is where loadFromXML reads it from.
		TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, Formatter, result, SBXMLUtils.stringToXMLString(FURI), (short)0);
		return result;
	}

	public void setLanguage(String Value)
	{
		FLanguage = Value;
	}

	public void setURI(String Value)
	{
		FURI = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static final class CreateMethod extends MethodPointer
	{
		public CreateMethod()
		{
		}

		public CreateMethod(Object o, String name, Class[] params)
		{
			super(o, name, params);
		}
		public CreateMethod(ClassTypeDescriptor classDescr)
		{
			super(classDescr);
		}
		public final TElTSLMultiLangURI invoke(String AXMLName)
		{
			return (TElTSLMultiLangURI)invokeObjectFunc(new Object[] {AXMLName});
		}
	}

}
