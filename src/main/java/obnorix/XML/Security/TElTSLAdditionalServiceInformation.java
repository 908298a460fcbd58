/*
 * Holds additional service information made of a multi-language URI, an optional string value and
 * one block of arbitrary XML, the two objects being owned by this node. loadFromXML looks up each
 * part by element name in the namespace for the given TSL version and loads only the parts it
 * finds. saveToXML always writes the URI, then InformationValue only when the string is non-empty,
 * then OtherInformation only when it holds content. clear and Destroy release the string through a
 * one-element holder, and isEmpty treats a null and a zero-length value alike.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLAdditionalServiceInformation extends TElTSLNode
{
	/**
	 * Appended on every save regardless of its own isEmpty.
	 */
	protected TElTSLMultiLangURI FURI;
	/**
	 * May be null, since setInformationValue accepts it; every reader here checks for null before
	 * using its length.
	 */
	protected String FInformationValue;
	/**
	 * Created with the fixed XML name OtherInformation.
	 */
	protected TElTSLAnyType FOtherInformation;
	
	@Override
	public void loadFromXML(TElXMLDOMElement xmlElement, short version)
	{
		super.loadFromXML(xmlElement, version);
		TElXMLDOMElement xmlChild = null;
		// Children are found only in the namespace of the given version. A part with no matching
		// child keeps its current value, so loading an element with only an InformationValue child
		// leaves the URI and other information unchanged.
		String xmlNamespaceURI = SBTrustedListCore.getTSLNamespaceURI(version);
		xmlChild = obnorix.XML.SBXMLUtils.findChildElement(xmlElement, "URI", xmlNamespaceURI);
		if (xmlChild != null)
			FURI.loadFromXML(xmlChild, version);
		xmlChild = obnorix.XML.SBXMLUtils.findChildElement(xmlElement, "InformationValue", xmlNamespaceURI);
		if (xmlChild != null)
			FInformationValue = obnorix.XML.SBXMLUtils.xmlStringToString(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(xmlChild));
		xmlChild = obnorix.XML.SBXMLUtils.findChildElement(xmlElement, "OtherInformation", xmlNamespaceURI);
		if (xmlChild != null)
			FOtherInformation.loadFromXML(xmlChild, version);
	}
	
	public TElTSLAdditionalServiceInformation()
	{
		super("AdditionalServiceInformation");
		FURI = new TElTSLMultiLangURI();
		FInformationValue = obnorix.Base.SBStrUtils.EmptyString;
		FOtherInformation = new TElTSLAnyType("OtherInformation");
	}
	
	public TElTSLAdditionalServiceInformation(String sXMLName)
	{
		super(sXMLName);
		FURI = new TElTSLMultiLangURI();
		FInformationValue = obnorix.Base.SBStrUtils.EmptyString;
		FOtherInformation = new TElTSLAnyType("OtherInformation");
	}
	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLAdditionalServiceInformation create(Class constructor, String sXMLName)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(constructor, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(sXMLName);
	}
	
	public static TElTSLAdditionalServiceInformation create__fpcvirtualclassmethod__(Class constructor, String sXMLName)
	{
		return new TElTSLAdditionalServiceInformation(sXMLName);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		Object[] uriHolder = { FURI };
		SBUtils.freeAndNil(uriHolder);
		FURI = (TElTSLMultiLangURI)uriHolder[0];
		Object[] otherHolder = { FOtherInformation };
		SBUtils.freeAndNil(otherHolder);
		FOtherInformation = (TElTSLAnyType)otherHolder[0];
		// The string goes through a one-element holder so releaseString can replace it, and the
		// field takes what the holder contains afterwards. The URI and other information are freed
		// before the base Destroy runs.
		String[] valueHolder = new String[1];
		ArrayHelper.initElement(valueHolder, 0);
		valueHolder[0] = FInformationValue;
		SBUtils.releaseString(valueHolder);
		FInformationValue = valueHolder[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElTSLNode source)
	{
		// Null and unrelated node types fail the instanceof test and throw EElTSLError; subclasses
		// are accepted.
		if (!(source instanceof TElTSLAdditionalServiceInformation))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(source);
		FURI.assign(((TElTSLAdditionalServiceInformation)source).FURI);
		// Java strings are immutable, so sharing the source's reference is enough.
		FInformationValue = ((TElTSLAdditionalServiceInformation)source).FInformationValue;
		FOtherInformation.assign(((TElTSLAdditionalServiceInformation)source).FOtherInformation);
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FURI.clear();
		// Same holder release as in Destroy; isEmpty and saveToXML treat the result as absent
		// whether it is null or empty.
		String[] valueHolder = new String[1];
		ArrayHelper.initElement(valueHolder, 0);
		valueHolder[0] = FInformationValue;
		SBUtils.releaseString(valueHolder);
		FInformationValue = valueHolder[0];
		FOtherInformation.clear();
	}
	
	public String getInformationValue()
	{
		return FInformationValue;
	}
	
	public TElTSLAnyType getOtherInformation()
	{
		return FOtherInformation;
	}
	
	public TElTSLMultiLangURI getURI()
	{
		return FURI;
	}
	
	@Override
	public boolean isEmpty()
	{
		// True only when the URI and other information are empty and the string is null or has
		// length 0.
		return FURI.isEmpty() && (FInformationValue == null || FInformationValue.length() == 0) && FOtherInformation.isEmpty();
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		String xmlNamespaceURI;
		TElTSLNode child;
		TElXMLDOMElement element;
		result = super.saveToXML(doc, formatter);
		xmlNamespaceURI = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		// The URI is stamped with this node's version and appended unconditionally, so it is
		// always the first child written.
		child = FURI;
		child.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, child, doc);
		// A value of "" or null writes no InformationValue element; any non-empty string is
		// converted with stringToXMLString and written in the version namespace.
		if (FInformationValue != null && FInformationValue.length() > 0)
		{
			element = doc.createElementNS(xmlNamespaceURI, "InformationValue");
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, element, obnorix.XML.SBXMLUtils.stringToXMLString(FInformationValue), (short)(0));
		}
		// Skipped when the stored XML has no child nodes, as TElTSLAnyType.isEmpty reports.
		if (!FOtherInformation.isEmpty())
		{
			child = FOtherInformation;
			child.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, child, doc);
		}
		return result;
	}
	
	/**
	 * Stores the reference as given; null is allowed and reads as empty.
	 */
	public void setInformationValue(String value)
	{
		FInformationValue = value;
	}
	
	/**
	 * Typed wrapper that casts the object returned by the generic invoker to this class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object newInstance, String methodName, Class[] parameterTypes)
		{
			super(newInstance, methodName, parameterTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElTSLAdditionalServiceInformation invoke(String sXMLName)
		{
			return (TElTSLAdditionalServiceInformation)(invokeObjectFunc(new Object[] { sXMLName }));
		}
	}
	
}
