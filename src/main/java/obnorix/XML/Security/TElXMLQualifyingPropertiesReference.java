package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Class representing the QualifyingPropertiesReference element of the XAdES model.
 */
public class TElXMLQualifyingPropertiesReference extends TElXMLAdESElement
{
	public static void initTypedConsts()
	{
	}

	static
	{
		initTypedConsts();
	}

	/**
	 * Static constructor.
	 * 
	 * @param componentClass The class to instantiate.
	 * @param kind The kind of the component.
	 * @param name The name.
	 * @param disableInstanceNotifier Indicates the disabled instance notifier.
	 * @return The instance of the component.
	 */
	public static TElXMLQualifyingPropertiesReference create(Class componentClass, short kind, String name, boolean disableInstanceNotifier)
	{
		CreateVirtualInvoker invoker = new CreateVirtualInvoker();
		// The target method is looked up by name on componentClass. A subclass that declares its
		// own create__fpcvirtualclassmethod__ is therefore the one constructed.
		CreateVirtualInvoker config = new CreateVirtualInvoker(componentClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE});
		// The configured invoker is deep-copied into the one that runs; config itself is never
		// invoked.
		config.fpcDeepCopy(invoker);
		return invoker.invoke(kind, name, disableInstanceNotifier);
	}

	public static final class CreateVirtualInvoker extends VirtualClassMethodInvoker
	{
		public final TElXMLQualifyingPropertiesReference invoke(short kind, String name, boolean disableInstanceNotifier)
		{
			return (TElXMLQualifyingPropertiesReference)invokeObjectFunc(new Object[]{Short.valueOf(kind), name, Boolean.valueOf(disableInstanceNotifier)});
		}

		public CreateVirtualInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateVirtualInvoker(Object target, String methodName, Class[] params)
		{
			super(target, methodName, params);
		}

		public CreateVirtualInvoker()
		{
		}
	}

	/**
	 * Virtual constructor.
	 */
	public static TElXMLQualifyingPropertiesReference create__fpcvirtualclassmethod__(Class componentClass, short kind, String name, boolean disableInstanceNotifier)
	{
		// componentClass is ignored here, so this always builds this exact class.
		return new TElXMLQualifyingPropertiesReference(kind, name, disableInstanceNotifier);
	}

	protected String FID;
	protected String FURI;
	protected String FXAdESPrefix;
	protected TElXMLDOMElement FQualifyingProperties;
	protected TElXMLTransformChain FTransformChain;

	/**
	 * Default constructor.
	 */
	public TElXMLQualifyingPropertiesReference(short kind)
	{
		super(kind, "QualifyingPropertiesReference", false);
		// This runs after super(...), so the chain takes whatever namespace URI the base holds at
		// that point. assign clones chains with the same namespace.
		FTransformChain = new TElXMLTransformChain(FNamespaceURI);
		FURI = FID = SBXMLDefs.EmptyXMLString;
		FXAdESPrefix = "xades";
		FQualifyingProperties = null;
	}

	/**
	 * Every field stays at its Java default, including a null FTransformChain.
	 */
	public TElXMLQualifyingPropertiesReference()
	{
	}

	/**
	 * Overloaded constructor.
	 */
	public TElXMLQualifyingPropertiesReference(short kind, String localName)
	{
		super(kind, localName, false);
		FTransformChain = new TElXMLTransformChain(FNamespaceURI);
		FURI = FID = SBXMLDefs.EmptyXMLString;
		FXAdESPrefix = "xades";
		FQualifyingProperties = null;
	}

	/**
	 * Overloaded constructor.
	 */
	public TElXMLQualifyingPropertiesReference(short kind, String localName, boolean nonameBOM)
	{
		super(kind, localName, nonameBOM);
		FTransformChain = new TElXMLTransformChain(FNamespaceURI);
		FURI = FID = SBXMLDefs.EmptyXMLString;
		FXAdESPrefix = "xades";
		FQualifyingProperties = null;
	}

	@Override
	public void Destroy()
	{
		// The helpers take one-element arrays so they can write the released value back into the
		// field.
		Object[] tmpObjects = {FTransformChain};
		SBUtils.freeAndNil(tmpObjects);
		FTransformChain = (TElXMLTransformChain)tmpObjects[0];
		String[] tmpStrings = new String[1];
		ArrayHelper.initialize(tmpStrings, 0);
		tmpStrings[0] = FID;
		SBUtils.releaseString(tmpStrings);
		FID = tmpStrings[0];
		tmpStrings = new String[1];
		ArrayHelper.initialize(tmpStrings, 0);
		tmpStrings[0] = FURI;
		SBUtils.releaseString(tmpStrings);
		FURI = tmpStrings[0];
		tmpStrings = new String[1];
		ArrayHelper.initialize(tmpStrings, 0);
		tmpStrings[0] = FXAdESPrefix;
		SBUtils.releaseString(tmpStrings);
		FXAdESPrefix = tmpStrings[0];
		// The QualifyingProperties element is only referenced, never owned, so it is dropped
		// without being freed.
		FQualifyingProperties = null;
		super.Destroy();
	}

	/**
	 * Assigns from another AdES element.
	 */
	@Override
	public void assign(TElXMLAdESElement ades)
	{
		// The type is checked before super.assign, so a mismatched source leaves this element
		// unchanged.
		if (!(ades instanceof TElXMLQualifyingPropertiesReference))
			throw new EElXMLAdESError(726275, "Invalid type cast");

		super.assign(ades);
		TElXMLQualifyingPropertiesReference element = (TElXMLQualifyingPropertiesReference)ades;
		FID = element.FID;
		FURI = element.FURI;
		FXAdESPrefix = element.FXAdESPrefix;
		// The old chain is freed and replaced by a clone, so two elements never share one chain.
		// The clone uses this element's namespace. FQualifyingProperties is not copied.
		Object[] tmpObjects = {FTransformChain};
		SBUtils.freeAndNil(tmpObjects);
		FTransformChain = (TElXMLTransformChain)tmpObjects[0];
		FTransformChain = element.FTransformChain.cloneTransforms(FNamespaceURI);
	}

	/**
	 * Clears the element.
	 */
	@Override
	public void clear()
	{
		super.clear();
		// The XAdES prefix survives clear. The chain is emptied in place rather than replaced.
		FURI = FID = SBXMLDefs.EmptyXMLString;
		FTransformChain.clear();
		FQualifyingProperties = null;
	}

	/**
	 * Creates a new instance of the component.
	 */
	@Override
	public TElXMLAdESElement createInstance(short kind)
	{
		return new TElXMLQualifyingPropertiesReference(kind);
	}

	/**
	 * Returns id of reference element
	 */
	public String getID()
	{
		return FID;
	}

	/**
	 * Returns a reference to &lt;QualifyingProperties&gt; element.
	 */
	public TElXMLDOMElement getQualifyingProperties()
	{
		return FQualifyingProperties;
	}

	/**
	 * An ordered list of transformations that describe how to generate the referenced resource in the canonical form suitable for calculating the hash value (DigestValue). The first transformation is applied to the source data.
	 */
	public TElXMLTransformChain getTransformChain()
	{
		return FTransformChain;
	}

	/**
	 * Returns URI of reference element
	 */
	public String getURI()
	{
		return FURI;
	}

	/**
	 * Returns XAdES prefix.
	 */
	public String getXAdESPrefix()
	{
		return FXAdESPrefix;
	}

	/**
	 * Returns true if element is empty.
	 */
	@Override
	public boolean isEmpty()
	{
		// Null and empty strings both count as unset. The prefix and FQualifyingProperties play no
		// part in this test.
		if ((FID == null || FID.length() == 0) && (FURI == null || FURI.length() == 0) && FTransformChain.getCount() == 0)
			return true;

		return false;
	}

	/**
	 * Loads the element from XML representation.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		// The prefix is not read from XML; it keeps its current value.
		FID = element.getAttribStrings("Id");
		FURI = element.getAttribStrings("URI");
		TElXMLDOMElement trans = SBXMLSec.findChildElementXAdES(element, "Transforms", FNamespaceURI);
		// Without a Transforms child, the chain keeps whatever it held before this call.
		if (trans != null)
			FTransformChain.loadFromXML(trans);

	}

	/**
	 * Saves the element to XML representation.
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement element = super.saveToXML(document, formatter);
		// The prefix is declared for the namespace before any attributes or children are added.
		SBXMLUtils.addPrefixes(element, FXAdESPrefix, FNamespaceURI);
		// URI is written even when empty, while Id is written only when non-empty.
		element.setAttribStrings("URI", FURI);
		if (FID != null && FID.length() > 0)
			element.setAttribStrings("Id", FID);

		if (FTransformChain.getCount() > 0)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FTransformChain, document);

		return element;
	}

	/**
	 * Appoints id to reference element.
	 */
	public void setID(String value)
	{
		FID = value;
	}

	/**
	 * Appoints reference to &lt;QualifyingProperties&gt; element.
	 */
	public void setQualifyingProperties(TElXMLDOMElement value)
	{
		FQualifyingProperties = value;
	}

	/**
	 * Appoints URI of reference element.
	 */
	public void setURI(String value)
	{
		FURI = value;
	}

	/**
	 * Appoints XAdES prefix.
	 */
	public void setXAdESPrefix(String value)
	{
		FXAdESPrefix = value;
	}

}
