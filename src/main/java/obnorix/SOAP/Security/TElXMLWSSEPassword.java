/*
 * Password element built on TElXMLWSSETextElement, reusing its constructors for a bare value, a
 * value appended under a parent element, or an existing element. The create overloads route
 * construction through a class-method invoker bound to the given class, and the default factories
 * call the matching constructors. The password Type attribute lives only on the underlying DOM
 * element, so getPasswordType and setPasswordType need an element to be attached first.
 */
package obnorix.SOAP.Security;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEPassword extends TElXMLWSSETextElement
{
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
		
		public final TElXMLWSSEPassword invoke(String Value)
		{
			return (TElXMLWSSEPassword)super.invokeObjectFunc(new Object[] { Value });
		}
	}

	/**
	 * Typed wrapper that forwards the parent element and the value to the bound factory and casts
	 * its result.
	 */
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
		
		public final TElXMLWSSEPassword invoke(TElXMLDOMElement AParentElement, String AValue)
		{
			return (TElXMLWSSEPassword)super.invokeObjectFunc(new Object[] { AParentElement, AValue });
		}
	}
	
	public TElXMLWSSEPassword()
	{
		super();
	}

	public static TElXMLWSSEPassword create(Class cls, String AValue)
	{
		CreateByValueInvoker invoker = new CreateByValueInvoker();
		
		(new CreateByValueInvoker(cls, "create__fpcvirtualclassmethod__", 
			new Class<?>[] { java.lang.Class.class, String.class })).fpcDeepCopy(invoker);
		
		return invoker.invoke(AValue);
	}

	public static TElXMLWSSEPassword create__fpcvirtualclassmethod__(Class cls, String AValue)
	{
		return new TElXMLWSSEPassword(AValue);
	}
	
	public TElXMLWSSEPassword(String AValue)
	{
		super(AValue);
	}
	
	/**
	 * Builds an invoker for create__fpcvirtualclassmethod__ on cls with the class, parent element
	 * and value parameter types. It deep-copies that invoker into a new one and calls it with both
	 * arguments.
	 */
	public static TElXMLWSSEPassword create(Class cls, TElXMLDOMElement AParentElement, String AValue)
	{
		CreateByElementInvoker invoker = new CreateByElementInvoker();
		
		(new CreateByElementInvoker(cls, "create__fpcvirtualclassmethod__", 
			new Class<?>[] { java.lang.Class.class, TElXMLDOMElement.class, String.class })).fpcDeepCopy(invoker);
		
		return invoker.invoke(AParentElement, AValue);
	}

	public static TElXMLWSSEPassword create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AParentElement, String AValue)
	{
		return new TElXMLWSSEPassword(AParentElement, AValue);
	}
	
	public TElXMLWSSEPassword(TElXMLDOMElement AParentElement, String AValue)
	{
		super(AParentElement, AValue);
	}

	public TElXMLWSSEPassword(TElXMLDOMElement AElement)
	{
		super(AElement);
	}


	public final String getPasswordType()
	{
		// No field caches the type, so without an element there is nothing to read and the call
		// throws.
		if (FXMLElement == null)
			throw new EElXMLWSSError(729349, "Password is not loaded");

		return FXMLElement.getAttribStrings("Type");
	}

	public final void setPasswordType(String Value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729349, "Password is not loaded");

		// The value is passed to setAttribStrings unchanged, including null or empty values.
		FXMLElement.setAttribStrings("Type", Value);
	}
}
