/*
 * Models a WS-Security token element whose ID can be read and written once an XML element is
 * attached. Each static create overload binds an invoker to the given class and a static method
 * named create__fpcvirtualclassmethod__ with a matching signature, so the class passed in decides
 * which factory runs. The base factories here just call the matching constructors, and the nested
 * invokers cast the result back to this type.
 */
package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEBaseToken extends TElXMLWSSEElement
{

	/**
	 * Builds a bound invoker, copies it with fpcDeepCopy into an empty one, and calls the copy
	 * with namespaceURI. The parameter type array must match the factory's signature, including
	 * the leading Class.
	 */
	public static TElXMLWSSEBaseToken create(Class cls, String namespaceURI)
	{
		TElXMLWSSEBaseToken.StringCreateInvoker invoker = new StringCreateInvoker();
		new StringCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class,String.class}).fpcDeepCopy(invoker);
		return invoker.invoke(namespaceURI);
	}

	public static TElXMLWSSEBaseToken create__fpcvirtualclassmethod__(Class cls, String namespaceURI)
	{
		return new TElXMLWSSEBaseToken(namespaceURI);
	}

	public static TElXMLWSSEBaseToken create(Class cls, TElXMLDOMElement baseElement, String initialValue)
	{
		TElXMLWSSEBaseToken.ElementCreateInvoker invoker = new ElementCreateInvoker();
		new ElementCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class,TElXMLDOMElement.class,String.class}).fpcDeepCopy(invoker);
		return invoker.invoke(baseElement,initialValue);
	}

	public static TElXMLWSSEBaseToken create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement baseElement, String initialValue)
	{
		return new TElXMLWSSEBaseToken(baseElement,initialValue);
	}

	public TElXMLWSSEBaseToken(String namespaceURI)
	{
		super(namespaceURI);
	}

	public TElXMLWSSEBaseToken(TElXMLDOMElement baseElement)
	{
		super(baseElement);
	}

	public TElXMLWSSEBaseToken(TElXMLDOMElement baseElement, String initialValue)
	{
		super(baseElement,initialValue);
	}

	public TElXMLWSSEBaseToken() {
	}

	/**
	 * Throws EElXMLWSSError before any lookup when no element is loaded, so callers must load or
	 * create the element first. The ID itself comes from SBXMLWSSCore.
	 */
	public final String getID()
	{
		String result = "";
		if (FXMLElement == null)
		{
			throw new EElXMLWSSError(729346,"Token is not loaded");
		}
		result = SBXMLWSSCore.wsuGetElementId(FXMLElement);
		return result;
	}

	/**
	 * Uses the same loaded-element check as getID, then writes value through SBXMLWSSCore.
	 */
	public final void setID(String value)
	{
		if (FXMLElement == null)
		{
			throw new EElXMLWSSError(729346,"Token is not loaded");
		}
		SBXMLWSSCore.wsuSetElementId(FXMLElement, value);
	}


	public static final class StringCreateInvoker extends VirtualClassMethodInvoker {
	
		public StringCreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public StringCreateInvoker(Object owner, String methodName, Class[] parameterTypes)
		{
			super(owner,methodName, parameterTypes);
		}
		
		public StringCreateInvoker()		
		{
			super();
		}
		
		/**
		 * Wraps the argument in an array for invokeObjectFunc and casts the result, so a target
		 * that returns another non-null type fails with ClassCastException.
		 */
		public final TElXMLWSSEBaseToken invoke(String namespaceURI)
		{
			return (TElXMLWSSEBaseToken)invokeObjectFunc(new Object[]{namespaceURI});
		}
	}

	public static final class ElementCreateInvoker extends VirtualClassMethodInvoker {
	
		public ElementCreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public ElementCreateInvoker(Object owner, String methodName, Class[] parameterTypes)
		{
			super(owner,methodName, parameterTypes);
		}
		
		public ElementCreateInvoker()
		{
			super();
		}
		
		public final TElXMLWSSEBaseToken invoke(TElXMLDOMElement baseElement, String initialValue)
		{
			return (TElXMLWSSEBaseToken)invokeObjectFunc(new Object[]{baseElement,initialValue});
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
