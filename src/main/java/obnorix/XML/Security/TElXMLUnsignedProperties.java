/*
 * Models an UnsignedProperties XAdES element: an optional Id attribute, one optional
 * UnsignedSignatureProperties child and a list of UnsignedDataObjectProperty children. loadFromXML
 * fills these from a DOM element, saveToXML writes them back through the formatter, and isEmpty
 * and clear work on the same three fields. The signature properties object is created only on
 * demand, through its getter or by assignment, and a null field means it is absent. The class owns
 * both the list and the signature properties object, and frees them in Destroy. Instances can be
 * made through the constructors or through create, which picks the factory method on a given class
 * at run time.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLUnsignedProperties extends TElXMLAdESElement
{
	
	/**
	 * Value of the Id attribute; an empty value is not written by saveToXML and counts as empty in
	 * isEmpty.
	 */
	protected String FID;
	/**
	 * Owned list of data-object properties, created by every constructor that takes a version and
	 * freed in Destroy.
	 */
	protected TElXMLAnyTypeList FUnsignedDataObjectProperties;
	/**
	 * Null means no such child; it is filled lazily by the getter or by the setter, and isEmpty
	 * and saveToXML treat null as absent.
	 */
	protected TElXMLUnsignedSignatureProperties FUnsignedSignatureProperties;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLUnsignedProperties(short version)
	{
		// The element name is fixed to UnsignedProperties and manualInit is false.
		super(version, "UnsignedProperties", false);
		FID = SBXMLDefs.EmptyXMLString;
		FUnsignedDataObjectProperties = new TElXMLAnyTypeList();
		FUnsignedSignatureProperties = null;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		TElXMLDOMElement chElem;
		TElXMLDOMNode nd;
		TElXMLUnsignedDataObjectProperty elem_proc;
		super.loadFromXML(elem);
		FID = elem.getAttribStrings("Id");
		// The getter creates the signature properties object only when this child exists, so a
		// missing child leaves the field null.
		chElem = SBXMLSec.findChildElementXAdES(elem, "UnsignedSignatureProperties", FNamespaceURI);
		if (chElem != null)
			getUnsignedSignatureProperties().loadFromXML(chElem);
		chElem = SBXMLSec.findChildElementXAdES(elem, "UnsignedDataObjectProperties", FNamespaceURI);
		if (chElem != null)
		{
			nd = chElem.getFirstChild();
			while (nd != null)
			{
				// Only element nodes (DOM node type 1) whose local name matches are loaded; text
				// and other siblings are passed over.
				if (nd.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(nd, "unsigneddataobjectproperty"))
				{
					elem_proc = new TElXMLUnsignedDataObjectProperty(FVersion);
					try
					{
						elem_proc.loadFromXML((TElXMLDOMElement)nd);
						FUnsignedDataObjectProperties.add(elem_proc);
					}
					catch (Throwable e)
					{
						// the property is only released when loading or adding it failed
						Object[] os = {elem_proc};
						SBUtils.freeAndNil(os);
						elem_proc = (TElXMLUnsignedDataObjectProperty)os[0];
						throw e;
					}
				}
				nd = nd.getNextSibling();
			}
		}
	}
	
	public TElXMLUnsignedProperties(short version, String name)
	{
		super(version, name, false);
		FID = SBXMLDefs.EmptyXMLString;
		FUnsignedDataObjectProperties = new TElXMLAnyTypeList();
		FUnsignedSignatureProperties = null;
	}
	
	public TElXMLUnsignedProperties(short version, String name, boolean manualInit)
	{
		super(version, name, manualInit);
		FID = SBXMLDefs.EmptyXMLString;
		FUnsignedDataObjectProperties = new TElXMLAnyTypeList();
		FUnsignedSignatureProperties = null;
	}
	
	/**
	 * Leaves FID and both property fields null; only the other constructors initialise them.
	 */
	public TElXMLUnsignedProperties()
	{
	}
	
	// dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
	public static TElXMLUnsignedProperties create(Class selfClass, short version, String name, boolean manualInit)
	{
		// An empty invoker is filled by copying a lookup of the static factory on selfClass, so a
		// subclass that declares its own factory of that name is the one that gets constructed.
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class})
			.fpcDeepCopy(invoker);
		return invoker.invoke(version, name, manualInit);
	}

	
	/**
	 * Default factory target: it builds a plain instance and does not use selfClass.
	 */
	public static TElXMLUnsignedProperties create__fpcvirtualclassmethod__(Class selfClass, short version, String name, boolean manualInit)
	{
		TElXMLUnsignedProperties result;
		result = new TElXMLUnsignedProperties(version, name, manualInit);
		return result;
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Each owned member is freed and nulled through a one-slot array, and the slot is written
		// back to the field before the base class is destroyed.
		Object[] os = {FUnsignedSignatureProperties};
		SBUtils.freeAndNil(os);
		FUnsignedSignatureProperties = (TElXMLUnsignedSignatureProperties)os[0];
		Object[] os1 = {FUnsignedDataObjectProperties};
		SBUtils.freeAndNil(os1);
		FUnsignedDataObjectProperties = (TElXMLAnyTypeList)os1[0];
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FID;
		SBUtils.releaseString(ss);
		FID = ss[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElXMLAdESElement source)
	{
		throw new EElXMLAdESError("Not implemented");
	}
	
	@Override
	public void clear()
	{
		super.clear();
		// The signature properties object is freed so the next getter call builds a fresh one,
		// while the list object is kept and only emptied.
		FID = SBXMLDefs.EmptyXMLString;
		Object[] os = {FUnsignedSignatureProperties};
		SBUtils.freeAndNil(os);
		FUnsignedSignatureProperties = (TElXMLUnsignedSignatureProperties)os[0];
		FUnsignedDataObjectProperties.clear();
	}
	
	@Override
	public TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLUnsignedProperties(version);
	}
	
	public String getID()
	{
		return FID;
	}
	
	public TElXMLAnyTypeList getUnsignedDataObjectProperties()
	{
		return FUnsignedDataObjectProperties;
	}
	
	/**
	 * Never returns null: a call made while the field is null creates an object with the current
	 * FVersion and keeps it.
	 */
	public final TElXMLUnsignedSignatureProperties getUnsignedSignatureProperties()
	{
		if (FUnsignedSignatureProperties == null)
		{
			FUnsignedSignatureProperties = new TElXMLUnsignedSignatureProperties(FVersion);
		}
		return FUnsignedSignatureProperties;
	}
	
	@Override
	public boolean isEmpty()
	{
		// Empty only when the Id is null or empty, the signature properties are absent or empty,
		// and the list has no items; reading the field directly avoids creating the object.
		return ((FID == null || FID.length() == 0) && (FUnsignedSignatureProperties == null || FUnsignedSignatureProperties.isEmpty()) && FUnsignedDataObjectProperties.getCount() == 0);
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement chElem;
		TElXMLDOMElement result;
		int k;
		result = super.saveToXML(document, customFormatter);
		if (FID != null && FID.length() > 0)
			result.setAttribStrings("Id", FID);
		// The field is read directly, so saving never creates signature properties.
		if (FUnsignedSignatureProperties != null)
		{
			// The child is skipped only when it is empty and its XAdES form is 1, 2 or 3; with any
			// other form it is written even when empty.
			if ((FUnsignedSignatureProperties.getXAdESForm() != 1 && FUnsignedSignatureProperties.getXAdESForm() != 2 && 
				FUnsignedSignatureProperties.getXAdESForm() != 3) || 
				!FUnsignedSignatureProperties.isEmpty())
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FUnsignedSignatureProperties, document);
		}
		if (FUnsignedDataObjectProperties.getCount() > 0)
		{
			chElem = document.createElementNS(FNamespaceURI, "UnsignedDataObjectProperties");
			// result is pushed on the formatter while the items go into chElem, and it is popped
			// before chElem itself is appended to result.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, customFormatter, result);
			k = -1;
			// k runs from 0 to count-1; with 3 items it takes 0, 1 and 2.
			while (k < FUnsignedDataObjectProperties.getCount() - 1)
			{
				k++;
				// Each item's name is overwritten before it is appended, so every child is written
				// as UnsignedDataObjectProperty whatever name it had.
				FUnsignedDataObjectProperties.getItem(k).FName = "UnsignedDataObjectProperty";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, chElem, FUnsignedDataObjectProperties.getItem(k), document);
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, customFormatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, chElem);
		}
		return result;
	}
	
	public void setID(String value)
	{
		FID = value;
	}
	
	public void setUnsignedSignatureProperties(TElXMLUnsignedSignatureProperties value)
	{
		// Replaces the field without freeing the previous object; from then on Destroy and clear
		// free the new one.
		FUnsignedSignatureProperties = value;
	}
	
	/**
	 * Typed wrapper that runs the method found by VirtualClassMethodInvoker and casts the result
	 * to this class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		
		
		public CreateInvoker()
		{
			super();
		}
		
		
		public CreateInvoker(Object owner, String methodName, Class<?>[] argumentTypes)
		{
			super(owner, methodName, argumentTypes);
		}
		
		
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		
		public final TElXMLUnsignedProperties invoke(short version, String name, boolean manualInit)
		{
			return (TElXMLUnsignedProperties)invokeObjectFunc(new Object[]{version, name, manualInit});
		}
	}
}
