package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.SOAP.TElXMLSOAPHeaderBlock;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

//	Represents the &lt;Security&gt; SOAP header block.

public class TElXMLWSSESecurity extends TElXMLWSSEElement
{
	/**
	 * Set by loadFromHeaderBlock or setHeaderBlock. clear and Destroy only drop this reference and
	 * never free the block.
	 */
	protected TElXMLSOAPHeaderBlock FHeaderBlock;

	/**
	 * Holds every token from addToken and every child element recognised by loadFromXML.
	 * clearTokens frees all of them, so this object owns them.
	 */
	protected ArrayList FTokens;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElXMLWSSESecurity()
	{
		super("Security");

		FTokens = new ArrayList();
	}

	/**
	 * The method is looked up on c, so a subclass that declares its own
	 * create__fpcvirtualclassmethod__ gets constructed instead of this class.
	 */
	public static TElXMLWSSESecurity /*class*/ create(Class c, String namespaceURI)
	{
		// Dispatches to create__fpcvirtualclassmethod__ of the given class.
		SecurityCreateInvoker invoker = new SecurityCreateInvoker();
		new SecurityCreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(invoker);
		return invoker.invoke(namespaceURI);
	}

	/**
	 * c is ignored here. This version always builds a TElXMLWSSESecurity.
	 */
	public static TElXMLWSSESecurity /*class*/ create__fpcvirtualclassmethod__(Class c, String namespaceURI)
	{
		return new TElXMLWSSESecurity(namespaceURI);
	}


	// Adds a security token to the WS-Security message.
	//	
	// Parameter: AToken	The token to add.
	public final int addToken(TElXMLWSSEBaseToken AToken)
	{
		int result = 0;
		// A token that already has an element is refused, so one token object can never be
		// appended twice or moved from another block.
		if (AToken.getXMLElement() != null)
			throw new EElXMLWSSError(729351, "Cannot add/move token element");

		// The new element is made in the owner document of this block's element, so this block
		// must be loaded or created with an element first.
		AToken.setXMLElement(FXMLElement.getOwnerDocument().createElementNS(AToken.FNamespaceURI, AToken.FName));
		FXMLElement.appendChild(AToken.getXMLElement());
		result = FTokens.add_2(AToken);
		return result;
	}

	// Clears the &lt;Security&gt; header block.
	public void clear()
	{
		super.clear();

		clearTokens();
		FHeaderBlock = null;
	}

    // Frees and removes all tokens added to the block.
	public final void clearTokens()
	{
		// On an empty list, stop is -1 and the loop does not run. Each slot is set to null after
		// freeing, so the list never holds a freed token.
		for (int i = 0, stop = FTokens.getCount() - 1; i <= stop; i++)
		{
			(((TElXMLWSSEBaseToken) FTokens.getItem(i))).Free();
			FTokens.setItem(i, null);
		}

		FTokens.clear();
	}

	public void loadFromXML(TElXMLDOMElement AElement)
	{
		// The base class fills FXMLElement first. Only its direct children are scanned, not deeper
		// ones.
		super.loadFromXML(AElement);

		TElXMLWSSEElement Element = null;
		TElXMLDOMNode child = FXMLElement.getFirstChild();
		while (child != null)
		{
			// Only element nodes are examined. Text, comments and unrecognised elements are
			// skipped and stay untouched in the DOM.
			if (child.getNodeType() == 1)
			{
				Element = null;
				if (!(child.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))
				{
					if ((child.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")) && (child.getLocalName().equals("Timestamp")))
						Element = new TElXMLWSUTimestamp();
				}
				else
				{
					if (child.getLocalName().equals("UsernameToken"))
						Element = new TElXMLWSSEUsernameToken();
					else
						if (child.getLocalName().equals("BinarySecurityToken"))
							Element = new TElXMLWSSEBinarySecurityToken();
				}

				if (Element != null)
				{
					// If a child fails to load, only that child is freed and the error is
					// rethrown. Children already added stay in FTokens.
					try
					{
						Element.loadFromXML((TElXMLDOMElement)(child));
						FTokens.add(Element);
					}
					catch (Throwable e)
					{
						Object[] os = {Element};
						SBUtils.freeAndNil(os);
						throw e;
					}
				}
			}

			child = child.getNextSibling();
		}
	}

	// Returns a reference to the &lt;Security&gt; header block that wraps the WS-Security.
	public TElXMLSOAPHeaderBlock getHeaderBlock()
	{
		return FHeaderBlock;
	}

	// Returns a security token added to the &lt;Security&gt; header block.
	//	
	// Parameter: AIndex	The index of the security token to return.
	public final TElXMLWSSEBaseToken getToken(int AIndex)
	{
		TElXMLWSSEBaseToken result = null;
		// The valid range is 0 to getTokenCount() - 1. For example, with 2 tokens, index 2 throws.
		if ((AIndex < 0) || (FTokens.getCount() <= AIndex))
			throw new EElXMLWSSError(724995, "Index out of bounds (%d).", AIndex);

		result = ((TElXMLWSSEBaseToken) FTokens.getItem(AIndex));
		return result;
	}

	// The count of the security tokens added to the &lt;Security&gt; header block.
	public final int getTokenCount()
	{
		int result = 0;
		result = FTokens.getCount();
		return result;
	}

	// Loads the &lt;Security&gt; header block from a SOAP header block.
	//	
	// Parameter: AHeaderBlock	The header block to load the &lt;Security&gt; section of the WS-Security
	//							message from.
	public final void loadFromHeaderBlock(TElXMLSOAPHeaderBlock AHeaderBlock)
	{
		if (AHeaderBlock == null)
			throw new EElXMLWSSError(729345, "No header block available.");

		// The header block is stored only after loading succeeds. A failed load keeps the previous
		// reference.
		loadFromXML(AHeaderBlock.getXMLElement());
		FHeaderBlock = AHeaderBlock;
	}

	// Assigns the reference to the SOAP header block that wraps the
	//	WS-Security.
	public void setHeaderBlock(TElXMLSOAPHeaderBlock value)
	{
		FHeaderBlock = value;
	}

    public TElXMLWSSESecurity(String namespaceURI)
    {
        super(namespaceURI);

        FTokens = new ArrayList();
    }

    public static TElXMLWSSESecurity /*class*/ create(Class c, TElXMLDOMElement ASelfElement, String namespaceURI)
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class.
        SecurityElementCreateInvoker invoker = new SecurityElementCreateInvoker();
        new SecurityElementCreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class, String.class}).fpcDeepCopy(invoker);
        return invoker.invoke(ASelfElement, namespaceURI);
    }

    public static TElXMLWSSESecurity /*class*/ create__fpcvirtualclassmethod__(Class c, TElXMLDOMElement ASelfElement, String namespaceURI)
    {
        return new TElXMLWSSESecurity(ASelfElement, namespaceURI);
    }

    public TElXMLWSSESecurity(TElXMLDOMElement ASelfElement)
    {
        super(ASelfElement, "Security");

        // Only the element-wrapping constructors register the wsse prefix. The namespace-only
        // constructors do not.
        SBXMLUtils.addPrefixes(FXMLElement, "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        FTokens = new ArrayList();
    }

    public TElXMLWSSESecurity(TElXMLDOMElement ASelfElement, String namespaceURI)
    {
        super(ASelfElement, namespaceURI);

        SBXMLUtils.addPrefixes(FXMLElement, "wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        FTokens = new ArrayList();
    }

	// Destroys the object and all of the resources it might occupy.
	public void Destroy()
	{
        // Tokens must be freed before the list that holds them. The header block is unlinked, not
        // freed, and the base class is torn down last.
        clearTokens();

        Object[] os = {FTokens};
        SBUtils.freeAndNil(os);
        FTokens = (ArrayList) os[0];
		FHeaderBlock = null;

		super.Destroy();
	}



public static void fpc_init_typed_consts_helper()
{
}

	/**
	 * Typed wrapper that casts the object built by create__fpcvirtualclassmethod__.
	 */
	public static final class SecurityCreateInvoker extends VirtualClassMethodInvoker
	{
		public SecurityCreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public SecurityCreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public SecurityCreateInvoker()
		{
		}

		public final TElXMLWSSESecurity invoke(String namespaceURI)
		{
			return (TElXMLWSSESecurity) invokeObjectFunc(new Object[] {namespaceURI});
		}
	}

	public static final class SecurityElementCreateInvoker extends VirtualClassMethodInvoker
	{
		public SecurityElementCreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public SecurityElementCreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public SecurityElementCreateInvoker()
		{
		}

		public final TElXMLWSSESecurity invoke(TElXMLDOMElement ASelfElement, String namespaceURI)
		{
			return (TElXMLWSSESecurity) invokeObjectFunc(new Object[] {ASelfElement, namespaceURI});
		}
	}

}
