/*
 * Nonce element built on TElXMLWSSETextElement, reusing its constructors for a bare value, a value
 * appended under a parent element, or an existing element. The create overloads run construction
 * through a class-method invoker bound to the class passed in, and the default factories call the
 * matching constructors. The EncodingType attribute is read and written directly on the underlying
 * DOM element rather than kept in a field, so it is available only once an element exists.
 */
package obnorix.SOAP.Security;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSENonce extends TElXMLWSSETextElement
{
	/**
	 * Typed wrapper that passes the value to the bound factory and casts the result.
	 */
	public static final class CreateByValueInvoker extends app.crypto.support.VirtualClassMethodInvoker
	{
		public CreateByValueInvoker(app.crypto.support.MethodRecord methodRec)
		{
			super(methodRec);
		}
		
		public CreateByValueInvoker(Object Instance, String MethodName, Class<?>[] ParamTypes)
		{
			super(Instance, MethodName, ParamTypes);
		}
		public CreateByValueInvoker()
		{
			super();
		}
		
		public final TElXMLWSSENonce invoke(String Value)
		{
			return (TElXMLWSSENonce)super.invokeObjectFunc(new Object[] { Value });
		}
	}

	public static final class CreateByElementInvoker extends app.crypto.support.VirtualClassMethodInvoker
	{
		public CreateByElementInvoker(app.crypto.support.MethodRecord methodRec)
		{
			super(methodRec);
		}
		
		public CreateByElementInvoker(Object Instance, String MethodName, Class<?>[] ParamTypes)
		{
			super(Instance, MethodName, ParamTypes);
		}
		public CreateByElementInvoker()
		{
			super();
		}
		
		public final TElXMLWSSENonce invoke(TElXMLDOMElement AParentElement, String AValue)
		{
			return (TElXMLWSSENonce)super.invokeObjectFunc(new Object[] { AParentElement, AValue });
		}
	}
	
	public TElXMLWSSENonce()
	{
		super();
	}

	/**
	 * The invoker is built from cls, the method name and its parameter types. It is deep-copied
	 * into a new invoker, which is then called with the value.
	 */
	public static TElXMLWSSENonce create(Class cls, String AValue)
	{
		CreateByValueInvoker invoker = new CreateByValueInvoker();
		
		(new CreateByValueInvoker(cls, "create__fpcvirtualclassmethod__", 
			new Class<?>[] { java.lang.Class.class, String.class })).fpcDeepCopy(invoker);
		
		return invoker.invoke(AValue);
	}

	public static TElXMLWSSENonce create__fpcvirtualclassmethod__(Class cls, String AValue)
	{
		return new TElXMLWSSENonce(AValue);
	}
	
	public TElXMLWSSENonce(String AValue)
	{
		super(AValue);
	}

	public static TElXMLWSSENonce create(Class cls, TElXMLDOMElement AParentElement, String AValue)
	{
		CreateByElementInvoker invoker = new CreateByElementInvoker();
		
		(new CreateByElementInvoker(cls, "create__fpcvirtualclassmethod__", 
			new Class<?>[] { java.lang.Class.class, TElXMLDOMElement.class, String.class })).fpcDeepCopy(invoker);
		
		return invoker.invoke(AParentElement, AValue);
	}

	public static TElXMLWSSENonce create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AParentElement, String AValue)
	{
		return new TElXMLWSSENonce(AParentElement, AValue);
	}
	
	public TElXMLWSSENonce(TElXMLDOMElement AParentElement, String AValue)
	{
		super(AParentElement, AValue);
	}

	public TElXMLWSSENonce(TElXMLDOMElement AElement)
	{
		super(AElement);
	}

	public final String getEncodingType()
	{
		// Throws while no DOM element is attached, because the attribute has no other storage.
		if (FXMLElement == null)
			throw new EElXMLWSSError(729350, "Nonce is not loaded");

		return FXMLElement.getAttribStrings("EncodingType");
	}

	public final void setEncodingType(String Value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729350, "Nonce is not loaded");

		// Written to the element itself; no field keeps a copy.
		FXMLElement.setAttribStrings("EncodingType", Value);
	}
}
