/*
 * Wraps a WS-Security element whose content is plain text, reading and writing that text through
 * the DOM element held in FXMLElement. getData and setData both raise error 729347 while no
 * element is bound. The constructors either bind an existing DOM element or take only a namespace
 * URI, and the static create overloads build an instance of a given class through the invoker
 * types nested here.
 */
package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSETextElement extends TElXMLWSSEElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	// Returns the element text.
	public final String getData()
	{
		String result = "";
		if (FXMLElement == null)
			throw new EElXMLWSSError(729347, "Element is not loaded");

		// The text is collected from the bound element by SBXMLUtils; the element itself is not
		// modified.
		result = SBXMLUtils.getTextFromXMLElement(FXMLElement);
		return result;
	}

	// Sets the element text.
	//	
	// Parameter: AValue	The string value to set the element text to.
	public final void setData(String AValue)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729347, "Element is not loaded");

		// The value is written straight into the bound DOM element, so the change shows up in the
		// owning document at once.
		FXMLElement.setTextContent(AValue);
	}

	public TElXMLWSSETextElement(String namespaceURI)
	{
		super(namespaceURI);
	}

	/**
	 * The parameter-type array mirrors create__fpcvirtualclassmethod__ below, with the Class
	 * argument first, while invoke passes only namespaceURI.
	 */
	public static TElXMLWSSETextElement /*class*/ create(Class c, String namespaceURI)
	{
		// Dispatches to create__fpcvirtualclassmethod__ of the given class.
		TextElementCreateInvoker invoker = new TextElementCreateInvoker();
		new TextElementCreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(invoker);
		return invoker.invoke(namespaceURI);
	}

	public static TElXMLWSSETextElement /*class*/ create__fpcvirtualclassmethod__(Class c, String namespaceURI)
	{
		return new TElXMLWSSETextElement(namespaceURI);
	}


	/**
	 * Unlike the two-argument form, only the element is passed on, and the base class decides the
	 * namespace.
	 */
	public TElXMLWSSETextElement(TElXMLDOMElement ASelfElement)
	{
		super(ASelfElement);
	}

	public static TElXMLWSSETextElement /*class*/ create(Class c, TElXMLDOMElement ASelfElement, String namespaceURI)
	{
		// Dispatches to create__fpcvirtualclassmethod__ of the given class.
		TextElementFromElementCreateInvoker invoker = new TextElementFromElementCreateInvoker();
		// Dispatch is the same as in the namespace-only create, with the element passed through as
		// well.
		new TextElementFromElementCreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class, String.class}).fpcDeepCopy(invoker);
		return invoker.invoke(ASelfElement, namespaceURI);
	}

	public static TElXMLWSSETextElement /*class*/ create__fpcvirtualclassmethod__(Class c, TElXMLDOMElement ASelfElement, String namespaceURI)
	{
		return new TElXMLWSSETextElement(ASelfElement, namespaceURI);
	}


	public TElXMLWSSETextElement(TElXMLDOMElement ASelfElement, String namespaceURI)
	{
		super(ASelfElement, namespaceURI);
	}

    public TElXMLWSSETextElement()
    {
    }



public static void fpc_init_typed_consts_helper()
{
}

	public static final class TextElementCreateInvoker extends VirtualClassMethodInvoker
	{
		public TextElementCreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public TextElementCreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public TextElementCreateInvoker()
		{
		}

		public final TElXMLWSSETextElement invoke(String namespaceURI)
		{
			// The dispatched result is cast back to TElXMLWSSETextElement.
			return (TElXMLWSSETextElement) invokeObjectFunc(new Object[] {namespaceURI});
		}
	}

	public static final class TextElementFromElementCreateInvoker extends VirtualClassMethodInvoker
	{
		public TextElementFromElementCreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public TextElementFromElementCreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public TextElementFromElementCreateInvoker()
		{
		}

		public final TElXMLWSSETextElement invoke(TElXMLDOMElement ASelfElement, String namespaceURI)
		{
			return (TElXMLWSSETextElement) invokeObjectFunc(new Object[] {ASelfElement, namespaceURI});
		}
	}

}
