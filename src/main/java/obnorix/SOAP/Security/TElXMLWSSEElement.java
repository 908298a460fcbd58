/*
 * Wraps one element of the WS-Security extension namespace whose local name is fixed when the
 * object is built. The parent-element constructor creates that element in the parent's owner
 * document and appends it to the parent. loadFromXML instead attaches an existing element after
 * checking its name and namespace against the stored ones. The create overloads route construction
 * through a class-method invoker bound to the given class. saveToXML is not supported, so new XML
 * comes only from the parent-element constructor.
 */
package obnorix.SOAP.Security;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEElement extends TElXMLCustomElement
{
	/**
	 * Typed wrapper that passes the element name to the bound factory method and casts its result.
	 */
	public static final class CreateByNameInvoker extends app.crypto.support.VirtualClassMethodInvoker
	{
		public CreateByNameInvoker(app.crypto.support.MethodRecord methodRec)
		{
			super(methodRec);
		}
		
		public CreateByNameInvoker(Object Instance, String MethodName, Class<?>[] ParamTypes)
		{
			super(Instance, MethodName, ParamTypes);
		}
		public CreateByNameInvoker()
		{
			super();
		}
		
		public final TElXMLWSSEElement invoke(String AElementName)
		{
			return (TElXMLWSSEElement)super.invokeObjectFunc(new Object[] { AElementName });
		}
	}

	/**
	 * Same as CreateByNameInvoker, but it forwards the parent element ahead of the name.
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
		
		public final TElXMLWSSEElement invoke(TElXMLDOMElement AParentElement, String AElementName)
		{
			return (TElXMLWSSEElement)super.invokeObjectFunc(new Object[] { AParentElement, AElementName });
		}
	}

	/**
	 * Local name used both when creating the element and when checking an element in loadFromXML.
	 */
	protected String FName;
	protected String FNamespaceURI;

	public TElXMLWSSEElement()
	{
		super();
		FName = SBXMLDefs.EmptyXMLString;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	}

	/**
	 * Builds an invoker from cls, the method name create__fpcvirtualclassmethod__ and its
	 * parameter types, deep-copies it into a fresh invoker and calls that with the name. The
	 * default factory below simply calls the name constructor.
	 */
	public static TElXMLWSSEElement create(
		Class cls, 
		String AElementName)
	{
		CreateByNameInvoker invoker = new CreateByNameInvoker();
		
		(new CreateByNameInvoker(cls, "create__fpcvirtualclassmethod__", 
			new Class<?>[] { java.lang.Class.class, String.class })).fpcDeepCopy(invoker);
		
		return invoker.invoke(AElementName);
	}

	public static TElXMLWSSEElement create__fpcvirtualclassmethod__(
		Class cls,
		String AElementName)
	{
		return new TElXMLWSSEElement(AElementName);
	}
	
	public TElXMLWSSEElement(String AElementName)
	{
		super();
		FName = AElementName;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	}

	public static TElXMLWSSEElement create(
		Class cls, 
		TElXMLDOMElement AParentElement, 
		String AElementName)
	{
		CreateByElementInvoker invoker = new CreateByElementInvoker();
		
		(new CreateByElementInvoker(cls, "create__fpcvirtualclassmethod__", 
			new Class<?>[] { java.lang.Class.class, TElXMLDOMElement.class, String.class })).fpcDeepCopy(invoker);
		
		return invoker.invoke(AParentElement, AElementName);
	}

	public static TElXMLWSSEElement create__fpcvirtualclassmethod__(
		Class cls,
		TElXMLDOMElement AParentElement, 
		String AElementName)
	{
		return new TElXMLWSSEElement(AParentElement, AElementName);
	}
		
	/**
	 * Always throws the not-supported error, so an existing element is attached through
	 * loadFromXML instead.
	 */
	public TElXMLWSSEElement(TElXMLDOMElement AElement)
	{
		throw new EElXMLWSSError(729093, "This operation is not supported");
	}

	public TElXMLWSSEElement(TElXMLDOMElement AParentElement, String AElementName)
	{
		super();
		if (AParentElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		FName = AElementName;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
		// The element is created in the parent's document with FName as its name and is appended
		// to the parent.
		FXMLElement = AParentElement.getOwnerDocument().createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", FName);
		AParentElement.appendChild(FXMLElement);
	}

	@Override
	public void Destroy()
	{
		// Each string goes through releaseString inside a one-element array so the helper can
		// replace the reference. The result is written back before the base class is destroyed.
		String[] fName = new String[] { FName };
		SBUtils.releaseString(fName);
		FName = fName[0];
		
		String[] fNamespaceURI = new String[] { FNamespaceURI };
		SBUtils.releaseString(fNamespaceURI);
		FNamespaceURI = fNamespaceURI[0];
		
		super.Destroy();
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
		throw new EElXMLWSSError(729093, "This operation is not supported");		
	}

	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		// Clearing first leaves the object reset even when a check fails. The name compared is the
		// one given at construction.
		clear();
		if (AElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		if (!(AElement.getLocalName().equals(FName)) || !(AElement.getNamespaceURI().equals(FNamespaceURI)))
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		
		FXMLElement = AElement;
	}
}
