/*
 * Nonce element that reuses TElXMLWSSETextElement's constructors and adds access to the
 * EncodingType attribute. That attribute is read and written directly on the bound DOM element
 * rather than kept in a field. Both accessors throw EElXMLWSSError 729350 when FXMLElement is
 * null, so the element must be bound before either is called. The create overloads use the same
 * MethodPointer factory pattern as the other wsse elements: the class and the name
 * create__fpcvirtualclassmethod__ build a pointer, and a deep copy of that pointer is invoked and
 * its result cast to TElXMLWSSENonce.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSENonce extends TElXMLWSSETextElement
{
	/**
	 * Pointer type for the name-only factory; invoke casts the result to TElXMLWSSENonce.
	 */
	public static final class __fpc_virtualclassmethod_pv_t161 extends MethodPointer
	{
		public __fpc_virtualclassmethod_pv_t161()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t161(Object obj, String methodName, Class[] args)
		{
			super(obj, methodName, args);
		}

		public __fpc_virtualclassmethod_pv_t161(ClassTypeDescriptor obj)
		{
			super(obj);
		}

		public final TElXMLWSSENonce invoke(String param1)
		{
			return (TElXMLWSSENonce) invokeObjectFunc(new Object[] {
				param1});
		}
	}

	/**
	 * Pointer type for the factory that takes a parent DOM element and a name.
	 */
	public static final class __fpc_virtualclassmethod_pv_t171 extends MethodPointer
	{
		public __fpc_virtualclassmethod_pv_t171()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t171(Object obj, String methodName, Class[] args)
		{
			super(obj, methodName, args);
		}

		public __fpc_virtualclassmethod_pv_t171(ClassTypeDescriptor obj)
		{
			super(obj);
		}

		public final TElXMLWSSENonce invoke(TElXMLDOMElement param1, String param2)
		{
			return (TElXMLWSSENonce) invokeObjectFunc(new Object[] {
				param1, param2});
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElXMLWSSENonce()
	{
		super();
	}

	public TElXMLWSSENonce(String name)
	{
		super(name);
	}

	public TElXMLWSSENonce(TElXMLDOMElement aDOMDocument)
	{
		super(aDOMDocument);
	}

	public TElXMLWSSENonce(TElXMLDOMElement aDOMDocument, String name)
	{
		super(aDOMDocument, name);
	}

	/**
	 * Reads the attribute straight from the DOM, so there is no cached value to clear or keep in
	 * step.
	 */
	public final String getEncodingType()
	{
		String result;
		if (FXMLElement == null)
			throw new EElXMLWSSError(729350, "Nonce is not loaded");
		result = FXMLElement.getAttribStrings("EncodingType");
		return result;
	}

	/**
	 * Writes the attribute immediately into the bound element; the value is passed to
	 * setAttribStrings unchanged.
	 */
	public final void setEncodingType(String value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729350, "Nonce is not loaded");
		FXMLElement.setAttribStrings("EncodingType", value);
	}

	/**
	 * Deep-copies the pointer built from the class and method name, then invokes the copy with the
	 * name.
	 */
	public static TElXMLWSSENonce create(Class original, String name)
	{
		__fpc_virtualclassmethod_pv_t161 m = new __fpc_virtualclassmethod_pv_t161(original, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class});
		__fpc_virtualclassmethod_pv_t161 tmp = new __fpc_virtualclassmethod_pv_t161();
		m.fpcDeepCopy(tmp);
		return tmp.invoke(name);
	}

	public static TElXMLWSSENonce create(Class original, TElXMLDOMElement aDOMDocument, String name)
	{
		__fpc_virtualclassmethod_pv_t171 m = new __fpc_virtualclassmethod_pv_t171(original, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class, String.class});
		__fpc_virtualclassmethod_pv_t171 tmp = new __fpc_virtualclassmethod_pv_t171();
		m.fpcDeepCopy(tmp);
		return tmp.invoke(aDOMDocument, name);
	}

	/**
	 * Self is ignored; this factory always constructs TElXMLWSSENonce itself.
	 */
	public static TElXMLWSSENonce create__fpcvirtualclassmethod__(Class Self, String name)
	{
		return new TElXMLWSSENonce(name);
	}

	public static TElXMLWSSENonce create__fpcvirtualclassmethod__(Class Self, TElXMLDOMElement aDOMDocument, String name)
	{
		return new TElXMLWSSENonce(aDOMDocument, name);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

}
