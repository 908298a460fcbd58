/*
 * Wraps a WS-Security Timestamp element in the utility namespace with two optional date-time
 * children, Created and Expires, each null until created or found. createCreated and createExpires
 * append a new child under this timestamp's XML element and throw if that child already exists.
 * loadFromXML instead wraps children already present in a parsed element. The UTC setters create a
 * missing child before writing, the UTC getters return an empty date when the child is absent, and
 * Destroy and clear release both children.
 */
package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSUTimestamp extends TElXMLWSSEBaseToken
{
	

	public TElXMLWSUTimestamp()
	{
		// Unlike the username token, this class overrides the namespace to the utility one after
		// the base constructor runs.
		super("Timestamp");
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	}

	// looks up create__fpcvirtualclassmethod__ on the given class by name and calls it
	public static TElXMLWSUTimestamp create(Class cls, String AName)
	{
		// The invoker is bound to cls and the factory's parameter types. The result of invoke is
		// cast to this type, which fails for any other returned class.
		TElXMLWSUTimestamp.CreateStringInvoker invoker = new TElXMLWSUTimestamp.CreateStringInvoker();
		new TElXMLWSUTimestamp.CreateStringInvoker(cls, "create__fpcvirtualclassmethod__" , new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AName);
	}

	public static TElXMLWSUTimestamp create__fpcvirtualclassmethod__(Class cls, String AName)
	{
		return new TElXMLWSUTimestamp(AName);
	}

	public TElXMLWSUTimestamp(String AName)
	{
		super(AName);
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	}

	// looks up create__fpcvirtualclassmethod__ on the given class by name and calls it
	public static TElXMLWSUTimestamp create(Class cls, TElXMLDOMElement AElement, String AName)
	{
		TElXMLWSUTimestamp.CreateElementInvoker invoker = new TElXMLWSUTimestamp.CreateElementInvoker();
		new TElXMLWSUTimestamp.CreateElementInvoker(cls, "create__fpcvirtualclassmethod__" , new Class[] { Class.class, TElXMLDOMElement.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AElement, AName);
	}

	public static TElXMLWSUTimestamp create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AElement, String AName)
	{
		return new TElXMLWSUTimestamp(AElement, AName);
	}

	/**
	 * Hands AElement to the base constructor and does not set FNamespaceURI here, unlike the
	 * (element, name) form, which builds its own element.
	 */
	public TElXMLWSUTimestamp(TElXMLDOMElement AElement)
	{
		super(AElement, "Timestamp");
	}

	public TElXMLWSUTimestamp(TElXMLDOMElement AElement, String AName)
	{
		// Builds a fresh Timestamp element under AElement instead of passing AElement to the base.
		// A null parent throws before anything is appended.
		super(AName);
		if (AElement == null)
			throw new EElXMLWSSError(725003,"No XML element available.");
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
		FXMLElement = AElement.getOwnerDocument().createElementNS(FNamespaceURI , FName);
		AElement.appendChild(FXMLElement);
	}

	/**
	 * Both children stay null until createX, a UTC setter or loadFromXML fills them, and createX
	 * treats null as "child absent".
	 */
	protected TElXMLWSUDateTime FCreated;
	
	protected TElXMLWSUDateTime FExpires;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void Destroy()
	{
		{
			// The field is read back from the array slot so it takes whatever freeAndNil left
			// there.
			Object createdRef  [] = {FCreated};
			SBUtils.freeAndNil(createdRef);
			FCreated = (TElXMLWSUDateTime)createdRef[0];
		}
		{
			Object expiresRef  [] = {FExpires};
			SBUtils.freeAndNil(expiresRef);
			FExpires = (TElXMLWSUDateTime)expiresRef[0];
		}
		super.Destroy();

	}

	@Override
	public void clear()
	{
		// Clears the base first and releases the children afterwards, the reverse of the order in
		// Destroy.
		super.clear();
		{
			Object createdRef  [] = {FCreated};
			SBUtils.freeAndNil(createdRef);
			FCreated = (TElXMLWSUDateTime)createdRef[0];
		}
		{
			Object expiresRef  [] = {FExpires};
			SBUtils.freeAndNil(expiresRef);
			FExpires = (TElXMLWSUDateTime)expiresRef[0];
		}
	}

	public final void createCreated()
	{
		if (FCreated != null)
			throw new EElXMLWSSError(729357,"Timestamp element already contains a Created element");
		// Appends a new Created element under this timestamp's XML element. The date-time
		// constructor throws if getXMLElement() returns null.
		FCreated = new TElXMLWSUDateTime(getXMLElement() , "Created");
	}

	public final void createExpires()
	{
		if (FExpires != null)
			throw new EElXMLWSSError(729358,"Timestamp element already contains a Expires element");
		FExpires = new TElXMLWSUDateTime(getXMLElement() , "Expires");
	}

	public TElXMLWSUDateTime  getCreated()
	{
		return FCreated;
	}

	/**
	 * An absent child yields an empty date. A present child is parsed from its text, which throws
	 * if the child holds no XML element.
	 */
	public final Date  getCreatedUTC()
	{
		if (FCreated == null)
			return SBDateUtils.emptyDateTime();
		else
			return FCreated.getValueUTC();
	}

	public TElXMLWSUDateTime  getExpires()
	{
		return FExpires;
	}

	public final Date  getExpiresUTC()
	{
		if (FExpires == null)
			return SBDateUtils.emptyDateTime();
		else
			return FExpires.getValueUTC();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		super.loadFromXML(AElement);

		// Both children are looked up in the utility namespace. A child that is not found leaves
		// its field unchanged.
		TElXMLDOMElement elem = SBXMLUtils.findChildElement(AElement , "Created", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd" , "");
		if (elem != null)
		{
			FCreated = new TElXMLWSUDateTime("Created");
			FCreated.loadFromXML(elem);
		}
		elem = SBXMLUtils.findChildElement(AElement , "Expires", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd" , "");
		if (elem != null)
		{
			FExpires = new TElXMLWSUDateTime("Expires");
			FExpires.loadFromXML(elem);
		}

	}

	/**
	 * Creates Created on demand. For example, a new timestamp given only setCreatedUTC ends with
	 * one Created child and no Expires child.
	 */
	public final void setCreatedUTC(Date Value)
	{
		if (FCreated == null)
			createCreated();
		FCreated.setValueUTC(Value);
	}

	/**
	 * Expires is also created on demand, so it can be set whether or not Created exists.
	 */
	public final void setExpiresUTC(Date Value)
	{
		if (FExpires == null)
			createExpires();
		FExpires.setValueUTC(Value);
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

		public final TElXMLWSUTimestamp invoke(String AName)
		{
			return (TElXMLWSUTimestamp)invokeObjectFunc(new Object[] { AName });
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

		public final TElXMLWSUTimestamp invoke(TElXMLDOMElement AElement, String AName)
		{
			// invokeObjectFunc returns Object, so the result is cast back to the timestamp type.
			return (TElXMLWSUTimestamp)invokeObjectFunc(new Object[] { AElement, AName });
		}
	}
	
	
}
