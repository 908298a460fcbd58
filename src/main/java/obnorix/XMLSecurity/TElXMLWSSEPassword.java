/*
 * Password element built on TElXMLWSSETextElement, adding access to the Type attribute that holds
 * the password type. That attribute is read and written directly on the bound DOM element, not
 * kept in a field. Both accessors throw EElXMLWSSError 729349 when FXMLElement is null, so an
 * element must be bound before either is used. The create overloads follow the shared factory
 * pattern: a MethodPointer is built from the class and the name create__fpcvirtualclassmethod__,
 * deep-copied, invoked, and its result cast to TElXMLWSSEPassword.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEPassword extends TElXMLWSSETextElement
{
	/**
	 * Pointer type for the name-only factory; invoke casts the returned object to
	 * TElXMLWSSEPassword.
	 */
	public static final class __fpc_virtualclassmethod_pv_t130 extends MethodPointer
	{
		public __fpc_virtualclassmethod_pv_t130()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t130(Object obj, String methodName, Class[] args)
		{
			super(obj, methodName, args);
		}

		public __fpc_virtualclassmethod_pv_t130(ClassTypeDescriptor obj)
		{
			super(obj);
		}

		public final TElXMLWSSEPassword invoke(String param1)
		{
			return (TElXMLWSSEPassword) invokeObjectFunc(new Object[] {
				param1});
		}
	}

	/**
	 * Pointer type for the factory that takes a parent DOM element and a name.
	 */
	public static final class __fpc_virtualclassmethod_pv_t140 extends MethodPointer
	{
		public __fpc_virtualclassmethod_pv_t140()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t140(Object obj, String methodName, Class[] args)
		{
			super(obj, methodName, args);
		}

		public __fpc_virtualclassmethod_pv_t140(ClassTypeDescriptor obj)
		{
			super(obj);
		}

		public final TElXMLWSSEPassword invoke(TElXMLDOMElement param1, String param2)
		{
			return (TElXMLWSSEPassword) invokeObjectFunc(new Object[] {
				param1, param2});
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElXMLWSSEPassword()
	{
		super();
	}

	public TElXMLWSSEPassword(String name)
	{
		super(name);
	}

	public TElXMLWSSEPassword(TElXMLDOMElement aDOMDocument)
	{
		super(aDOMDocument);
	}

	public TElXMLWSSEPassword(TElXMLDOMElement aDOMDocument, String name)
	{
		super(aDOMDocument, name);
	}

	/**
	 * Reads the Type attribute from the DOM on every call; an unbound instance throws instead of
	 * returning a default.
	 */
	public final String getPasswordType()
	{
		String result;
		if (FXMLElement == null)
			throw new EElXMLWSSError(729349, "Password is not loaded");
		result = FXMLElement.getAttribStrings("Type");
		return result;
	}

	/**
	 * Writes the Type attribute immediately into the bound element; nothing is stored in this
	 * object.
	 */
	public final void setPasswordType(String value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729349, "Password is not loaded");
		FXMLElement.setAttribStrings("Type", value);
	}

	/**
	 * Deep-copies the pointer built from the class and method name, then invokes the copy with the
	 * name.
	 */
	public static TElXMLWSSEPassword create(Class original, String name)
	{
		__fpc_virtualclassmethod_pv_t130 m = new __fpc_virtualclassmethod_pv_t130(original, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class});
		__fpc_virtualclassmethod_pv_t130 tmp = new __fpc_virtualclassmethod_pv_t130();
		m.fpcDeepCopy(tmp);
		return tmp.invoke(name);
	}

	public static TElXMLWSSEPassword create(Class original, TElXMLDOMElement aDOMDocument, String name)
	{
		__fpc_virtualclassmethod_pv_t140 m = new __fpc_virtualclassmethod_pv_t140(original, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class, String.class});
		__fpc_virtualclassmethod_pv_t140 tmp = new __fpc_virtualclassmethod_pv_t140();
		m.fpcDeepCopy(tmp);
		return tmp.invoke(aDOMDocument, name);
	}

	/**
	 * Self is ignored; this factory always builds TElXMLWSSEPassword.
	 */
	public static TElXMLWSSEPassword create__fpcvirtualclassmethod__(Class Self, String name)
	{
		return new TElXMLWSSEPassword(name);
	}

	public static TElXMLWSSEPassword create__fpcvirtualclassmethod__(Class Self, TElXMLDOMElement aDOMDocument, String name)
	{
		return new TElXMLWSSEPassword(aDOMDocument, name);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

}
