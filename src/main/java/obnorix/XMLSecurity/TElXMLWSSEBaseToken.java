/*
 * Models a WS-Security token backed by an XML element and exposes its wsu identifier. getID and
 * setID both need FXMLElement to be set and otherwise throw EElXMLWSSError with code 729346; the
 * id itself is read and written through SBXMLWSSCore. The two create overloads resolve
 * create__fpcvirtualclassmethod__ on the given class type by name and parameter types, then invoke
 * it with the id and, for one overload, an element. The base versions of those methods just call
 * the matching constructor.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEBaseToken extends TElXMLWSSEElement {
	public final String getID()
	{
		String result = null;
		if (FXMLElement == null)
		{
			throw new EElXMLWSSError(729346, "Token is not loaded");
		}
		// Whatever wsuGetElementId returns for the element is passed back unchanged.
		result = SBXMLWSSCore.wsuGetElementId(FXMLElement);
		return result;
	}

	public final void setID(String value)
	{
		if (FXMLElement == null)
		{
			throw new EElXMLWSSError(729346, "Token is not loaded");
		}
		SBXMLWSSCore.wsuSetElementId(FXMLElement, value);
	}

	/**
	 * Typed pointer whose invoke passes the id as the single argument and casts the result to
	 * TElXMLWSSEBaseToken.
	 */
	final public static class BaseTokenCreator extends MethodPointer
	{
		public BaseTokenCreator()
		{
		}
		
		public BaseTokenCreator(ClassTypeDescriptor ThisType_)
		{
			super(ThisType_);
		}
		
		public BaseTokenCreator(Object Self_, String Name_, Class[] Args_)
		{
			super(Self_, Name_, Args_);
		}
		
		final public TElXMLWSSEBaseToken invoke(String AID)
		{
			return (TElXMLWSSEBaseToken)invokeObjectFunc(new Object[]{AID});
		}
	}

	// Dispatches to the virtual class method of the given class type
	public static TElXMLWSSEBaseToken create(Class SelfType, String AID)
	{
		BaseTokenCreator creator = new BaseTokenCreator();
		// The signature lists Class and String, which matches the create__fpcvirtualclassmethod__
		// overload that takes an id only.
		new BaseTokenCreator(SelfType, "create__fpcvirtualclassmethod__", new Class[]{
													Class.class, 
													String.class}).fpcDeepCopy(creator);
		return creator.invoke(AID);
	}
	
	public static TElXMLWSSEBaseToken create__fpcvirtualclassmethod__(Class SelfType, String AID) { return new TElXMLWSSEBaseToken(AID); }

	/**
	 * Works like BaseTokenCreator, but invoke passes the element followed by the id.
	 */
	final public static class BaseTokenElementCreator extends MethodPointer
	{
		public BaseTokenElementCreator()
		{
		}
		
		public BaseTokenElementCreator(ClassTypeDescriptor ThisType_)
		{
			super(ThisType_);
		}
		
		public BaseTokenElementCreator(Object Self_, String Name_, Class[] Args_)
		{
			super(Self_, Name_, Args_);
		}
		
		final public TElXMLWSSEBaseToken invoke(TElXMLDOMElement AElement, String AID)
		{
			return (TElXMLWSSEBaseToken)invokeObjectFunc(new Object[]{AElement, AID});
		}
	}

	// Dispatches to the virtual class method of the given class type
	public static TElXMLWSSEBaseToken create(Class SelfType, TElXMLDOMElement AElement, String AID)
	{
		BaseTokenElementCreator creator = new BaseTokenElementCreator();
		// Adding TElXMLDOMElement to the signature selects the overload that takes an element
		// rather than the one that takes only an id.
		new BaseTokenElementCreator(SelfType, "create__fpcvirtualclassmethod__", new Class[]{
													Class.class, 
													TElXMLDOMElement.class, 
													String.class}).fpcDeepCopy(creator);
		return creator.invoke(AElement, AID);
	}
	
	public static TElXMLWSSEBaseToken create__fpcvirtualclassmethod__(Class SelfType, TElXMLDOMElement AElement, String AID) { return new TElXMLWSSEBaseToken(AElement, AID); }

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElXMLWSSEBaseToken()
	{
		super();
	}
	
	public TElXMLWSSEBaseToken(String AID)
	{
		super(AID);
	}
	
	public TElXMLWSSEBaseToken(TElXMLDOMElement AElement)
	{
		super(AElement);
	}
	
	public TElXMLWSSEBaseToken(TElXMLDOMElement AElement, String AID)
	{
		super(AElement, AID);
	}
}
