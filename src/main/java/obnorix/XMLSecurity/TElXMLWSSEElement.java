/*
 * Models one WS-Security (secext namespace) element identified only by a local name and a
 * namespace URI. The element is either created as a new child of an existing DOM element, or bound
 * to an existing DOM element by loadFromXML after its local name and namespace are checked. The
 * static create overloads pass the given class and the method name create__fpcvirtualclassmethod__
 * to a MethodPointer wrapper, invoke a deep copy of that pointer, and cast the result. saveToXML
 * and the one-element constructor are unsupported and throw EElXMLWSSError 729093.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEElement extends TElXMLCustomElement
{
	/**
	 * Typed pointer for the one-string factory; invoke passes the name and casts the returned
	 * object to TElXMLWSSEElement.
	 */
	public static final class __fpc_virtualclassmethod_pv_t37 extends MethodPointer
	{
		public __fpc_virtualclassmethod_pv_t37()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t37(Object obj, String methodName, Class[] args)
		{
			super(obj, methodName, args);
		}

		public __fpc_virtualclassmethod_pv_t37(ClassTypeDescriptor obj)
		{
			super(obj);
		}

		public final TElXMLWSSEElement invoke(String param1)
		{
			return (TElXMLWSSEElement) invokeObjectFunc(new Object[] {
				param1});
		}
	}

	/**
	 * Typed pointer for the factory that takes a parent DOM element and a name; invoke casts the
	 * result the same way.
	 */
	public static final class __fpc_virtualclassmethod_pv_t47 extends MethodPointer
	{
		public __fpc_virtualclassmethod_pv_t47()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t47(Object obj, String methodName, Class[] args)
		{
			super(obj, methodName, args);
		}

		public __fpc_virtualclassmethod_pv_t47(ClassTypeDescriptor obj)
		{
			super(obj);
		}

		public final TElXMLWSSEElement invoke(TElXMLDOMElement param1, String param2)
		{
			return (TElXMLWSSEElement) invokeObjectFunc(new Object[] {
				param1, param2});
		}
	}

	/**
	 * Local name that loadFromXML requires and that the two-argument DOM constructor uses when it
	 * creates the element.
	 */
	protected String FName;
	/**
	 * Namespace that loadFromXML requires; every constructor that does not throw sets it to the
	 * secext namespace.
	 */
	protected String FNamespaceURI;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElXMLWSSEElement()
	{
		super();
		// FName stays SBXMLDefs.EmptyXMLString until a named constructor sets it.
		FName = SBXMLDefs.EmptyXMLString;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	}

	public TElXMLWSSEElement(String name)
	{
		super();
		FName = name;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	}

	/**
	 * Always throws, so a DOM-bound instance has to come from the two-argument constructor or from
	 * loadFromXML.
	 */
	public TElXMLWSSEElement(TElXMLDOMElement aDOMDocument)
	{
		throw new EElXMLWSSError(729093, "This operation is not supported");
	}

	public TElXMLWSSEElement(TElXMLDOMElement aDOMDocument, String name)
	{
		super();
		// The null check runs before any field is set, so a rejected call leaves no half-built
		// element behind.
		if (aDOMDocument == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		FName = name;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
		// The element is created through the parent's owner document and then appended, so the new
		// node belongs to the same document as its parent.
		FXMLElement = aDOMDocument.getOwnerDocument().createElementNS(FNamespaceURI, FName);
		aDOMDocument.appendChild(FXMLElement);
	}

	/**
	 * Each string field goes through a one-element array so releaseString can replace it, and the
	 * result is written back; super.Destroy runs last.
	 */
	public void Destroy()
	{
		String[] tempvar_FName = new String[1];
		ArrayHelper.initStrings(tempvar_FName, 0);
		tempvar_FName[0] = FName;
		SBUtils.releaseString(tempvar_FName);
		FName = tempvar_FName[0];
		String[] tempvar_FNamespaceURI = new String[1];
		ArrayHelper.initStrings(tempvar_FNamespaceURI, 0);
		tempvar_FNamespaceURI[0] = FNamespaceURI;
		SBUtils.releaseString(tempvar_FNamespaceURI);
		FNamespaceURI = tempvar_FNamespaceURI[0];
		super.Destroy();
	}

	public void loadFromXML(TElXMLDOMElement aElement)
	{
		// clear runs before validation, so a null or mismatched element still leaves the base
		// state reset.
		clear();
		if (aElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		// Both parts must match; for example, an instance named "Security" accepts only a Security
		// element in the secext namespace, and a Security element in any other namespace throws
		// 725009.
		if ((0 != ArrayHelper.compareStrings(aElement.getLocalName(), FName)) || (0 != ArrayHelper.compareStrings(aElement.getNamespaceURI(), FNamespaceURI)))
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		FXMLElement = aElement;
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDOMDocument, TElXMLCustomFormatter aFormatter)
	{
		throw new EElXMLWSSError(729093, "This operation is not supported");
	}

	public static TElXMLWSSEElement create(Class original, String name)
	{
		// Builds the pointer from the class and method name, deep-copies it into tmp, and invokes
		// tmp with the name only.
		__fpc_virtualclassmethod_pv_t37 m = new __fpc_virtualclassmethod_pv_t37(original, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class});
		__fpc_virtualclassmethod_pv_t37 tmp = new __fpc_virtualclassmethod_pv_t37();
		m.fpcDeepCopy(tmp);
		return tmp.invoke(name);
	}

	public static TElXMLWSSEElement create(Class original, TElXMLDOMElement aDOMDocument, String name)
	{
		__fpc_virtualclassmethod_pv_t47 m = new __fpc_virtualclassmethod_pv_t47(original, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class, String.class});
		__fpc_virtualclassmethod_pv_t47 tmp = new __fpc_virtualclassmethod_pv_t47();
		m.fpcDeepCopy(tmp);
		return tmp.invoke(aDOMDocument, name);
	}

	/**
	 * Self is ignored; this factory always builds this exact class.
	 */
	public static TElXMLWSSEElement create__fpcvirtualclassmethod__(Class Self, String name)
	{
		return new TElXMLWSSEElement(name);
	}

	public static TElXMLWSSEElement create__fpcvirtualclassmethod__(Class Self, TElXMLDOMElement aDOMDocument, String name)
	{
		return new TElXMLWSSEElement(aDOMDocument, name);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

}
