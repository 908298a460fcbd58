/*
 * Holds a SOAP parameter's element name, namespace URI and an owned list of attribute objects, and
 * converts them to and from DOM elements. loadFromXML first clears the state, then checks the
 * element against the stored name, or adopts the element's name when none is set, and copies in
 * its attributes. saveToXML writes the same data back out. Every attribute getter, setter and
 * remover goes through one of two linear searches: by prefix plus local name, or by namespace URI
 * plus local name. createFromXML hands creation to a per-class static factory, which at this level
 * returns null.
 */
package obnorix.SOAPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

// ---------------------------------------------------------------
// Common base of SOAP parameters: element name, namespace and attributes.
// ---------------------------------------------------------------
public class TElXMLSOAPCustomParameter extends TElXMLCustomElement 
{

	/**
	 * Binds a method pointer to the static method createFromXML__fpcvirtualclassmethod__ of cls,
	 * with signature (Class, TElXMLDOMElement), and invokes it with elem, so the class passed in
	 * decides which factory runs.
	 */
	public static TElXMLSOAPCustomParameter createFromXML(Class cls, TElXMLDOMElement elem)
	{
		TElXMLSOAPCustomParameter result = null;
		// dispatches to createFromXML__fpcvirtualclassmethod__ of the given class
		__fpc_virtualclassmethod_pv_t92 fmethodInfo = new __fpc_virtualclassmethod_pv_t92();
		new __fpc_virtualclassmethod_pv_t92(cls, "createFromXML__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class}).fpcDeepCopy(fmethodInfo);
		result = fmethodInfo.invoke(elem);
		return result;	
	}
	
	/**
	 * Null means this class does not recognise the element, so callers of createFromXML must be
	 * ready for null.
	 */
	public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class Self, TElXMLDOMElement elem)
	{
		return null;
	}
	
	
	
	protected String FParameterNamespaceURI = SBXMLDefs.EmptyXMLString;
	protected String FParameterName = SBXMLDefs.EmptyXMLString;
	/**
	 * The list owns its TElXMLSOAPParameterAttribute items; clearAttributes and the remove methods
	 * call Free on them before dropping them.
	 */
	protected ArrayList FAttributes = new ArrayList();
	public static void fpc_init_typed_consts_helper() 
	{
	}
	@Override
	public void Destroy() 
	{
		{
			{
				// Attributes are freed before the list itself; freeing only the list would leave
				// its items unfreed.
				clearAttributes();
				// The one-element array lets freeAndNil replace the reference, and the result is
				// written back to the field; the same pattern is used for the two strings below.
				Object[] listRef = {FAttributes};
				SBUtils.freeAndNil(listRef);
				FAttributes = (ArrayList)listRef[0];

				String[] namespaceRef = {FParameterNamespaceURI};
				SBUtils.releaseString(namespaceRef);
				FParameterNamespaceURI = namespaceRef[0];
				String[] nameRef = {FParameterName};
				SBUtils.releaseString(nameRef);
				FParameterName = nameRef[0];
				super.Destroy();
			}

		}

	}
	@Override
	public void clear() 
	{
		super.clear();
		// The base reset does not touch this class's attribute list, so the list is cleared here
		// as well.
		clearAttributes();
	}

	public final void clearAttributes() 
	{
		// A null list is tolerated; an empty list skips the loop because i is -1, and each slot is
		// nulled after Free so no freed object stays reachable.
		if (FAttributes != null)
		{
			int i = FAttributes.getCount() - 1;
			if (i >= 0)
			{
				int j = -1;
				do {
					j++;
					((TElXMLSOAPParameterAttribute)(FAttributes.getItem(j))).Free();
					FAttributes.setItem(j, null);
				}
				while (!(j >= i)); 
                  
			}
			FAttributes.clear();
		}
	}

	/**
	 * Existing attributes of dest are freed first, so dest ends with exactly this object's
	 * attributes, each added as its own clone(); a null dest does nothing.
	 */
	public final void cloneAttributes(TElXMLSOAPCustomParameter dest) 
	{
		if (dest != null)
		{
			dest.clearAttributes();
			int i = FAttributes.getCount() - 1;
			if (i >= 0)
			{
				int j = -1;
				do {
					j++;
					TElXMLSOAPParameterAttribute src = (TElXMLSOAPParameterAttribute)(FAttributes.getItem(j));

					dest.FAttributes.add(src.clone());
                  
				}
				while (!(j >= i)); 
                  
			}
		}
	}

	/**
	 * For "xsi:type" the search compares prefix "xsi" and local name "type" against each attribute
	 * in order and returns the first matching index, or -1; namespace URIs are ignored.
	 */
	public final int findAttribute(String name) 
	{
		String localName = SBXMLCore.xmlGetLocalName(name);
		String prefix = SBXMLCore.xmlGetPrefix(name);
		int i = FAttributes.getCount() - 1;
		if (i >= 0)
		{
			int j = -1;
			do {
				j++;
				TElXMLSOAPParameterAttribute attr = (TElXMLSOAPParameterAttribute)(FAttributes.getItem(j));
				if ((ArrayHelper.compareStrings(attr.getPrefix(),prefix) == 0) && (ArrayHelper.compareStrings(attr.getName(),localName) == 0)  ) 
				{
					return j;
				}
                  
			}
			while (!(j >= i)); 
                  

		}
		return -1;
	}

	/**
	 * Only the local part of name is used, so "a:type" and "b:type" under the same namespace URI
	 * find the same attribute.
	 */
	public final int findAttributeNS(String namespaceURI, String name) 
	{
		String localName = SBXMLCore.xmlGetLocalName(name);
		int i = FAttributes.getCount() - 1;
		if (i >= 0)
		{
			int j = -1;
			do {
				j++;
				TElXMLSOAPParameterAttribute attr = (TElXMLSOAPParameterAttribute)(FAttributes.getItem(j));
				if ((ArrayHelper.compareStrings(attr.getNamespaceURI(),namespaceURI) == 0) && (ArrayHelper.compareStrings(attr.getName(),localName) == 0) ) 
				{
					return j;
				}
                  
			}
			while (!(j >= i));                   
		}
		return -1;
	}

	public final String getAttribute(String name) 
	{
		int i = findAttribute(name);
		if (i < 0)
		{
			// An absent attribute yields the empty XML string, the same as an attribute whose
			// value is empty.
			return SBXMLDefs.EmptyXMLString;
		}
		else
		{
			TElXMLSOAPParameterAttribute attribute = (TElXMLSOAPParameterAttribute)(FAttributes.getItem(i));

			String result = attribute.getValue();
      
			return result;
		}
	}

	public final TElXMLSOAPParameterAttribute getAttributeByIndex(int value) 
	{
		// Valid indexes are 0 to count-1; with 3 attributes, index 3 or -1 throws.
		if ((value < 0) || (FAttributes.getCount() <= value))
		{
			throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", new Object[]{value});
		}
		else
		{
			return (TElXMLSOAPParameterAttribute)(FAttributes.getItem(value));
		}
	}

	public final int getAttributeCount() 
	{
		return FAttributes.getCount();
	}

	public final String getAttributeNS(String namespaceURI, String name) 
	{
		int i = findAttributeNS(namespaceURI, name);
		if (i < 0)
		{
			return SBXMLDefs.EmptyXMLString;
		}
		else
		{
			TElXMLSOAPParameterAttribute attribute = (TElXMLSOAPParameterAttribute)(FAttributes.getItem(i));

			String result = attribute.getValue();
      
			return result;
		}
	}

	public String getParameterName() 
	{
		return FParameterName;
	}

	public String getParameterNamespaceURI() 
	{
		return FParameterNamespaceURI;
	}

	/**
	 * Appends without clearing, which is why loadFromXML calls clear() before this.
	 */
	public final void loadAttributesFromXML(TElXMLDOMElement element) 
	{
		TElXMLDOMAttr attr = null;
		TElXMLSOAPParameterAttribute attribute = null;

		int i = element.getAttributes().getCount() - 1;
		if (i >= 0)
		{
			int j = -1;
			do {
				j++;
				attr = (TElXMLDOMAttr)(element.getAttributes().getItem(j));

				// namespace declarations are not kept as attributes
				if ((ArrayHelper.compareStrings(attr.getNodeName(),"xmlns") != 0) && (ArrayHelper.compareStrings(attr.getPrefix(),"xmlns") != 0)  ) 
				{
					// Each kept DOM attribute is wrapped in a new parameter attribute owned by
					// FAttributes.
					attribute = new TElXMLSOAPParameterAttribute(attr);
					FAttributes.add(attribute);
				}
                  
			}
			while (!(j >= i)); 
               
		}
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		// Clearing runs before validation, so a rejected element still leaves the attributes
		// emptied.
		clear();

		if (element == null)
		{
			throw new EElXMLSOAPParameterError(725003, "No XML element available.");
		}
		else if (((FParameterName != null ? FParameterName.length() : 0) > 0) && ((ArrayHelper.compareStrings(element.getLocalName(),FParameterName) != 0) || (ArrayHelper.compareStrings(element.getNamespaceURI(),FParameterNamespaceURI) != 0)) )
		{
			throw new EElXMLSOAPParameterError(725009, "Invalid XML element.");
		}
		FXMLElement = element;

		// With no stored name, the parameter takes its name and namespace from the first element
		// it loads.
		if ((FParameterName != null ? FParameterName.length() : 0) == 0)
		{
			FParameterName = element.getLocalName();
			FParameterNamespaceURI = element.getNamespaceURI();
		}

		loadAttributesFromXML(element);
	}

	public final void removeAttribute(String name) 
	{
		int i = findAttribute(name);
		if (i >= 0)
		{
			((TElXMLSOAPParameterAttribute)(FAttributes.getItem(i))).Free();
			FAttributes.setItem(i, null);
			// Later attributes shift down by one, so indexes obtained before a removal become
			// stale.
			FAttributes.removeAt(i);
		}
	}

	public final void removeAttributeNS(String namespaceURI, String name) 
	{
		int i = findAttributeNS(namespaceURI, name);
		if (i >= 0)
		{
			((TElXMLSOAPParameterAttribute)(FAttributes.getItem(i))).Free();
			FAttributes.setItem(i, null);
			FAttributes.removeAt(i);
		}
	}

	public final void saveAttributesToXML(TElXMLDOMElement element) 
	{
		String name = "";
		TElXMLSOAPParameterAttribute attribute = null;

		int i = FAttributes.getCount() - 1;
		if (i >= 0)
		{
			int j = -1;
			do {
				j++;
				attribute = (TElXMLSOAPParameterAttribute)(FAttributes.getItem(j));

				// An attribute with prefix "xsi" and name "type" is written as "xsi:type"; one
				// without a prefix keeps its bare name.
				if ((attribute.getPrefix() != null ? attribute.getPrefix().length() : 0) != 0)
				{
					String[] nameRef = {name};
					String[] parts = {attribute.getPrefix(), ":", attribute.getName()};
					ArrayHelper.concatStrings(nameRef, parts);
					name = nameRef[0];
				}
				else
				{
					name = attribute.getName();
				}
				element.setAttributeNS(attribute.getNamespaceURI(), name, attribute.getValue());
			}
			while (!(j >= i)); 				
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement result = null;
		if (document == null)
		{
			throw new EElXMLSOAPParameterError(725002, "No XML document available.");
		}
		// The element is built from the stored namespace and name and recorded as FXMLElement,
		// then receives the attributes.
		result = document.createElementNS(FParameterNamespaceURI, FParameterName);
		FXMLElement = result;
		saveAttributesToXML(result);
		return result;
	}

	public final void setAttribStrings(String name, String value) 
	{
		setAttribute(name, value);
	}

	/**
	 * A match on prefix plus local name updates that attribute's value in place; otherwise a new
	 * attribute built from the qualified name is appended.
	 */
	public final void setAttribute(String name, String value) 
	{
		int i = findAttribute(name);
		if (i < 0)
		{
			TElXMLSOAPParameterAttribute attribute = new TElXMLSOAPParameterAttribute(name, value);

			FAttributes.add(attribute);
		}
		else
		{
			((TElXMLSOAPParameterAttribute)(FAttributes.getItem(i))).setValue(value);
		}
	}

	/**
	 * Matching ignores the prefix in name, so a different prefix under the same URI updates the
	 * existing attribute.
	 */
	public final void setAttributeNS(String namespaceURI, String name, String value) 
	{
		int i = findAttributeNS(namespaceURI, name);

		if (i < 0)
		{
			TElXMLSOAPParameterAttribute attribute = new TElXMLSOAPParameterAttribute(namespaceURI, name, value);
			FAttributes.add(attribute);
		}
		else
		{
			((TElXMLSOAPParameterAttribute)(FAttributes.getItem(i))).setValue(value);
		}
	}

   
	public void setParameterName(String value) 
	{
		FParameterName = value;
	}

	public void setParameterNamespaceURI(String value) 
	{
		FParameterNamespaceURI = value;
	}

	/**
	 * Indexed accessor with the same bounds check as getAttributeByIndex.
	 */
	public final TElXMLSOAPParameterAttribute tElXMLSOAPCustomParameter$Attributes$public$getter$88(int index)
	{
		return getAttributeByIndex(index);
	}
	
	
	
	


	public TElXMLSOAPCustomParameter clone() 
	{
		// Subclasses return a real copy; at this level there is nothing to copy into.
		return null;
	}

	public static final class __fpc_virtualclassmethod_pv_t92 extends MethodPointer
	{
		/**
		 * Passes elem as the only argument and casts the returned object to the parameter type.
		 */
		public final TElXMLSOAPCustomParameter invoke(TElXMLDOMElement elem)
		{
			return (TElXMLSOAPCustomParameter)(invokeObjectFunc(new Object[]{elem}));
		}
		public __fpc_virtualclassmethod_pv_t92()
		{
		}
		public __fpc_virtualclassmethod_pv_t92(Object inst, String methodName, Class[] parameterTypes)
		{
			super(inst,methodName,parameterTypes);
		}
		public __fpc_virtualclassmethod_pv_t92(ClassTypeDescriptor descr)
		{
			super(descr);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
