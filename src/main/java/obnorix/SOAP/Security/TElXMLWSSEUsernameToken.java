/*
 * Wraps a WS-Security UsernameToken element and holds up to four optional child wrappers:
 * Username, Password, Nonce and Created. Each is held in a field that stays null until the child
 * is created or found. The createX methods append a new child under this token's own XML element
 * and throw if that child is already present. loadFromXML instead finds existing children in a
 * parsed element and wraps them. setCreatedUTC creates Created on demand, Destroy and clear
 * release all four children, and the static create methods choose their factory through a class
 * object given at run time.
 */
package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEUsernameToken extends TElXMLWSSEBaseToken
{
	

	/**
	 * Uses the element name UsernameToken. This class does not assign FNamespaceURI, so the
	 * namespace is whatever the base constructor leaves.
	 */
	public TElXMLWSSEUsernameToken()
	{
		super("UsernameToken");
	}

	// looks up create__fpcvirtualclassmethod__ on the given class by name and calls it
	public static TElXMLWSSEUsernameToken create(Class cls, String AName)
	{
		// An empty invoker receives a deep copy of one bound to cls, the method name and its
		// parameter types. The Class[] list names the target's leading Class parameter, while
		// invoke passes only AName. The cast inside invoke fails if the method found returns
		// anything other than this type or a subclass.
		TElXMLWSSEUsernameToken.CreateStringInvoker invoker = new TElXMLWSSEUsernameToken.CreateStringInvoker();
		new TElXMLWSSEUsernameToken.CreateStringInvoker(cls, "create__fpcvirtualclassmethod__" , new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AName);
	}

	/**
	 * Target of the by-name lookup in create. The cls argument is not used here, and a plain
	 * instance of this class is built.
	 */
	public static TElXMLWSSEUsernameToken create__fpcvirtualclassmethod__(Class cls, String AName)
	{
		return new TElXMLWSSEUsernameToken(AName);
	}

	public TElXMLWSSEUsernameToken(String AName)
	{
		super(AName);
	}

	// looks up create__fpcvirtualclassmethod__ on the given class by name and calls it
	public static TElXMLWSSEUsernameToken create(Class cls, TElXMLDOMElement AElement, String AName)
	{
		TElXMLWSSEUsernameToken.CreateElementInvoker invoker = new TElXMLWSSEUsernameToken.CreateElementInvoker();
		new TElXMLWSSEUsernameToken.CreateElementInvoker(cls, "create__fpcvirtualclassmethod__" , new Class[] { Class.class, TElXMLDOMElement.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AElement, AName);
	}

	public static TElXMLWSSEUsernameToken create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AElement, String AName)
	{
		return new TElXMLWSSEUsernameToken(AElement, AName);
	}

	/**
	 * Defaults the name to UsernameToken and leaves the use of AElement to the base constructor.
	 */
	public TElXMLWSSEUsernameToken(TElXMLDOMElement AElement)
	{
		super(AElement, "UsernameToken");
	}

	public TElXMLWSSEUsernameToken(TElXMLDOMElement AElement, String AName)
	{
		super(AElement, AName);
	}

	/**
	 * Each child wrapper stays null until its createX method, setCreatedUTC or loadFromXML fills
	 * it. The createX methods treat null as "child absent".
	 */
	protected TElXMLWSUDateTime FCreated;
	
	protected TElXMLWSSEPassword FPassword;
	
	protected TElXMLWSSENonce FNonce;
	
	protected TElXMLWSSETextElement FUsername;
	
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
			// freeAndNil works on an array slot, so afterwards the field is read back from the
			// slot to take whatever the call left there.
			Object usernameRef  [] = {FUsername};
			SBUtils.freeAndNil(usernameRef);
			FUsername = (TElXMLWSSETextElement)usernameRef[0];
		}
		{
			Object passwordRef  [] = {FPassword};
			SBUtils.freeAndNil(passwordRef);
			FPassword = (TElXMLWSSEPassword)passwordRef[0];
		}
		{
			Object nonceRef  [] = {FNonce};
			SBUtils.freeAndNil(nonceRef);
			FNonce = (TElXMLWSSENonce)nonceRef[0];
		}
		{
			Object createdRef  [] = {FCreated};
			SBUtils.freeAndNil(createdRef);
			FCreated = (TElXMLWSUDateTime)createdRef[0];
		}
		// Base teardown runs only after all four children have been released.
		super.Destroy();

	}

	@Override
	public void clear()
	{
		// Unlike Destroy, this clears the base first and releases the children afterwards.
		super.clear();
		{
			Object usernameRef  [] = {FUsername};
			SBUtils.freeAndNil(usernameRef);
			FUsername = (TElXMLWSSETextElement)usernameRef[0];
		}
		{
			Object passwordRef  [] = {FPassword};
			SBUtils.freeAndNil(passwordRef);
			FPassword = (TElXMLWSSEPassword)passwordRef[0];
		}
		{
			Object nonceRef  [] = {FNonce};
			SBUtils.freeAndNil(nonceRef);
			FNonce = (TElXMLWSSENonce)nonceRef[0];
		}
		{
			Object createdRef  [] = {FCreated};
			SBUtils.freeAndNil(createdRef);
			FCreated = (TElXMLWSUDateTime)createdRef[0];
		}
	}

	public final void createCreated()
	{
		if (FCreated != null)
			throw new EElXMLWSSError(729359,"UsernameToken element already contains a Created element");
		// The two-argument date-time constructor appends a new Created element, in the utility
		// namespace, under this token's XML element. It throws if getXMLElement() returns null.
		FCreated = new TElXMLWSUDateTime(getXMLElement() , "Created");
	}

	public final void createNonce()
	{
		if (FNonce != null)
			throw new EElXMLWSSError(729353,"UsernameToken element already contains a Nonce element");
		FNonce = new TElXMLWSSENonce(getXMLElement() , "Nonce");
	}

	public final void createPassword()
	{
		if (FPassword != null)
			throw new EElXMLWSSError(729354,"UsernameToken element already contains a Password element");
		FPassword = new TElXMLWSSEPassword(getXMLElement() , "Password");
	}

	public final void createUsername()
	{
		if (FUsername != null)
			throw new EElXMLWSSError(729355,"UsernameToken element already contains a Username element");
		FUsername = new TElXMLWSSETextElement(getXMLElement() , "Username");
	}

	public TElXMLWSUDateTime  getCreated()
	{
		return FCreated;
	}

	public final Date  getCreatedUTC()
	{
		// With no Created child this returns an empty date instead of throwing. Otherwise it
		// parses the child's text, which throws if that child holds no XML element.
		if (FCreated == null)
			return SBDateUtils.emptyDateTime();
		else
			return FCreated.getValueUTC();
	}

	public TElXMLWSSENonce  getNonce()
	{
		return FNonce;
	}

	public TElXMLWSSEPassword  getPassword()
	{
		return FPassword;
	}

	public TElXMLWSSETextElement  getUsername()
	{
		return FUsername;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		super.loadFromXML(AElement);

		// Username, Password and Nonce are looked up in the secext namespace, and Created in the
		// utility namespace. A child that is not found leaves its field unchanged; a found child
		// replaces the field with a new wrapper loaded from it.
		TElXMLDOMElement elem = SBXMLUtils.findChildElement(AElement , "Username", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd" , "");
		if (elem != null)
		{
			FUsername = new TElXMLWSSETextElement("Username");
			FUsername.loadFromXML(elem);
		}
		elem = SBXMLUtils.findChildElement(AElement , "Password", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd" , "");
		if (elem != null)
		{
			FPassword = new TElXMLWSSEPassword("Password");
			FPassword.loadFromXML(elem);
		}
		elem = SBXMLUtils.findChildElement(AElement , "Nonce", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd" , "");
		if (elem != null)
		{
			FNonce = new TElXMLWSSENonce("Nonce");
			FNonce.loadFromXML(elem);
		}
		elem = SBXMLUtils.findChildElement(AElement , "Created", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd" , "");
		if (elem != null)
		{
			FCreated = new TElXMLWSUDateTime("Created");
			FCreated.loadFromXML(elem);
		}

	}

	public final void setCreatedUTC(Date Value)
	{
		// Created is made on demand, so callers need not call createCreated first. setValueUTC
		// then writes the text and drops any ValueType attribute.
		if (FCreated == null)
			createCreated();
		FCreated.setValueUTC(Value);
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

		public final TElXMLWSSEUsernameToken invoke(String AName)
		{
			// invokeObjectFunc returns Object, so the result is cast back to the token type.
			return (TElXMLWSSEUsernameToken)invokeObjectFunc(new Object[] { AName });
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

		public final TElXMLWSSEUsernameToken invoke(TElXMLDOMElement AElement, String AName)
		{
			return (TElXMLWSSEUsernameToken)invokeObjectFunc(new Object[] { AElement, AName });
		}
	}
	
	
}
