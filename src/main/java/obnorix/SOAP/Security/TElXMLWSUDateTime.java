/*
 * Wraps one date-time element in the WS-Security utility namespace, such as Created or Expires,
 * whose text holds the value and whose optional ValueType attribute holds its type. The (element,
 * name) constructor creates that XML element and appends it to a given parent. Every getter and
 * setter then works on that element and throws if none is held. The UTC accessors convert between
 * Date and the XML text form through SBXMLUtils, and the static create methods choose their
 * factory by class object at run time.
 */
package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSUDateTime extends TElXMLWSSEElement
{
	

	/**
	 * Starts with an empty name. Every constructor that completes fixes the namespace to the
	 * utility one.
	 */
	public TElXMLWSUDateTime()
	{
		super(SBXMLDefs.EmptyXMLString);
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	}

	// looks up create__fpcvirtualclassmethod__ on the given class by name and calls it
	public static TElXMLWSUDateTime create(Class cls, String AName)
	{
		TElXMLWSUDateTime.CreateStringInvoker invoker = new TElXMLWSUDateTime.CreateStringInvoker();
		// The invoker is bound to cls, so the factory named there is the one called. The cast in
		// invoke fails if it returns something other than this type or a subclass.
		new TElXMLWSUDateTime.CreateStringInvoker(cls, "create__fpcvirtualclassmethod__" , new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AName);
	}

	public static TElXMLWSUDateTime create__fpcvirtualclassmethod__(Class cls, String AName)
	{
		return new TElXMLWSUDateTime(AName);
	}

	public TElXMLWSUDateTime(String AName)
	{
		super(AName);
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	}

	// looks up create__fpcvirtualclassmethod__ on the given class by name and calls it
	public static TElXMLWSUDateTime create(Class cls, TElXMLDOMElement AElement, String AName)
	{
		TElXMLWSUDateTime.CreateElementInvoker invoker = new TElXMLWSUDateTime.CreateElementInvoker();
		new TElXMLWSUDateTime.CreateElementInvoker(cls, "create__fpcvirtualclassmethod__" , new Class[] { Class.class, TElXMLDOMElement.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AElement, AName);
	}

	public static TElXMLWSUDateTime create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AElement, String AName)
	{
		return new TElXMLWSUDateTime(AElement, AName);
	}

	/**
	 * Always throws, so a date-time element cannot be made from a parent alone; use the
	 * constructor that also takes a name.
	 */
	public TElXMLWSUDateTime(TElXMLDOMElement AElement)
	{
		throw new EElXMLWSSError(729093,"This operation is not supported");
	}

	public TElXMLWSUDateTime(TElXMLDOMElement AElement, String AName)
	{
		super(AName);
		// A null parent is rejected before any element is built, so nothing is appended on
		// failure.
		if (AElement == null)
			throw new EElXMLWSSError(725003,"No XML element available.");
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
		// The parent's owner document creates the new element in the utility namespace with FName
		// as its tag, and it is then appended under the parent.
		FXMLElement = AElement.getOwnerDocument().createElementNS(FNamespaceURI , FName);
		AElement.appendChild(FXMLElement);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	public final String  getValue()
	{
		// The (element, name) constructor sets FXMLElement, but the name-only constructors here do
		// not. Calling this before an element is held throws the not-loaded error.
		if (FXMLElement == null)
			throw new EElXMLWSSError(729356,"DateTime is not loaded");
		else
			return SBXMLUtils.getTextFromXMLElement(FXMLElement);
	}

	public final String  getValueType()
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729356,"DateTime is not loaded");
		else
			return FXMLElement.getAttribStrings("ValueType");
	}

	public final Date  getValueUTC()
	{
		// If no element is held, getValue raises the not-loaded error before any parsing is tried.
		return SBXMLUtils.xmlStringToDateTime(getValue());
	}

	public final void setValue(String Value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729356,"DateTime is not loaded");
		else
			FXMLElement.setTextContent(Value);
	}

	public final void setValueType(String Value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729356,"DateTime is not loaded");
		else if ((Value == null) || (Value.length() <= 0))
			FXMLElement.removeAttribute("ValueType");
		else
			FXMLElement.setAttribStrings("ValueType", Value);
	}

	public final void setValueUTC(Date Value)
	{
		// The text is written first, then ValueType is cleared with an empty string, so a UTC
		// value never keeps an earlier type attribute.
		setValue(SBXMLUtils.dateTimeToXMLString(Value));
		setValueType("");
	}
	public static final class CreateStringInvoker extends VirtualClassMethodInvoker
	{
		public CreateStringInvoker(MethodRecord rec)
		{
			super(rec);
		}

		public CreateStringInvoker(Object objOrCls, String methodDesignator, Class[] argTypes)
		{
			super(objOrCls, methodDesignator, argTypes);
		}

		public CreateStringInvoker()
		{
		}

		public final TElXMLWSUDateTime invoke(String AName)
		{
			return (TElXMLWSUDateTime)invokeObjectFunc(new Object[] { AName });
		}
	}
	
	
	public static final class CreateElementInvoker extends VirtualClassMethodInvoker
	{
		public CreateElementInvoker(MethodRecord rec)
		{
			super(rec);
		}

		public CreateElementInvoker(Object objOrCls, String methodDesignator, Class[] argTypes)
		{
			super(objOrCls, methodDesignator, argTypes);
		}

		public CreateElementInvoker()
		{
		}

		public final TElXMLWSUDateTime invoke(TElXMLDOMElement AElement, String AName)
		{
			return (TElXMLWSUDateTime)invokeObjectFunc(new Object[] { AElement, AName });
		}
	}
	
	
}
