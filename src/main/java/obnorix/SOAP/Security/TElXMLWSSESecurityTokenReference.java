/*
 * Models a WS-Security SecurityTokenReference as key-info data that can be read from and written
 * to the XML DOM. loadFromXML resets the object, checks the element, reads its Id, TokenType and
 * Usage attributes, then keeps only the first recognized secext child and records its kind in
 * FReferenceType (1 Reference, 2 KeyIdentifier, 3 Embedded). saveToXML builds a new element from
 * those fields and writes the child that matches FReferenceType. The Reference and KeyIdentifier
 * holders are created by the constructors that take arguments and are refilled in place, while the
 * embedded node is released on clear and Destroy only when FOwnResources is set.
 */
package obnorix.SOAP.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLWSSESecurityTokenReference extends TElXMLKeyInfoData
{
	// The Reference sub-element.
	protected TElXMLWSSEReference FReference;

	// The KeyIdentifier sub-element.
	protected TElXMLWSSEKeyIdentifier FKeyIdentifier;

	// The stand-alone embedded structure.
	protected TElXMLDOMNode FEmbeddedNode;

	// The Id attribute of the &lt;SecurityTokenReference&gt; element.
	protected String FID;

	// The wsse11:TokenType attribute of the &lt;SecurityTokenReference&gt; element.
	protected String FTokenType;

	// The Usage attribute of the &lt;SecurityTokenReference&gt; element.
	protected String FUsage;

	// The type of reference stored in this element: 1 = <Reference>, 2 = <KeyIdentifier>, 3 = an embedded structure.
	protected short FReferenceType;

	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Starts empty: blank attribute strings, no embedded node, and reference type 0, which makes
	 * saveToXML write no child; the Reference and KeyIdentifier holders are created here and later
	 * loads fill them in place.
	 */
	public TElXMLWSSESecurityTokenReference(boolean ownResources)
	{
		super(ownResources);

		FReference = new TElXMLWSSEReference();
		FKeyIdentifier = new TElXMLWSSEKeyIdentifier();
		FEmbeddedNode = null;
		FID = SBXMLDefs.EmptyXMLString;
		FTokenType = SBXMLDefs.EmptyXMLString;
		FUsage = SBXMLDefs.EmptyXMLString;
		FReferenceType = 0;
	}

	/**
	 * The parameter-type array mirrors the signature of create__fpcvirtualclassmethod__ below,
	 * with the Class argument first, while invoke passes only ownResources.
	 */
	public static TElXMLWSSESecurityTokenReference /*class*/ create(Class c, boolean ownResources)
	{
		// Dispatches to create__fpcvirtualclassmethod__ of the given class.
		TokenReferenceCreateInvoker invoker = new TokenReferenceCreateInvoker();
		new TokenReferenceCreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(ownResources);
	}

	public static TElXMLWSSESecurityTokenReference /*class*/ create__fpcvirtualclassmethod__(Class c, boolean ownResources)
	{
		return new TElXMLWSSESecurityTokenReference(ownResources);
	}

	@Override
	public void loadFromXML(TElXMLDOMNode AXMLNode)
	{
		// clear runs before the null and name checks, so a rejected node still leaves this object
		// emptied.
		clear();

		if (AXMLNode == null)
			throw new EElXMLWSSError(725003, "No XML element available.");

		// Only a DOM element named SecurityTokenReference in the secext 1.0 namespace is accepted;
		// the same local name in any other namespace raises 725009.
		if ((!(AXMLNode instanceof TElXMLDOMElement)) || (!AXMLNode.getLocalName().equals("SecurityTokenReference")) || (!AXMLNode.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))
			throw new EElXMLWSSError(725009, "Invalid XML element.");

		TElXMLDOMElement elem = (TElXMLDOMElement)(AXMLNode);
		FID = SBXMLWSSCore.wsuGetElementId(elem);
		// TokenType is read from the secext 1.1 namespace, matching the wsse11:TokenType attribute
		// that saveToXML writes.
		FTokenType = elem.getAttributeNS("http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd", "TokenType");
		FUsage = elem.getAttribStrings("Usage");
		TElXMLDOMNode child = AXMLNode.getFirstChild();
		while (child != null)
		{
			// Only element nodes (type 1) in the secext 1.0 namespace are considered; text,
			// comments and elements of other namespaces are skipped.
			if ((child.getNodeType() == 1) && (child.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))
			{
				if (child.getLocalName().equals("Reference"))
				{
					FReference.loadFromXML((TElXMLDOMElement)(child));
					FReferenceType = 1;
					// Returning here stops at the first match: a Reference followed by a
					// KeyIdentifier yields type 1, and the KeyIdentifier is never read.
					return;
				}
				else
					if (child.getLocalName().equals("KeyIdentifier"))
					{
						FKeyIdentifier.loadFromXML((TElXMLDOMElement)(child));
						FReferenceType = 2;
						return;
					}
					else
						if (child.getLocalName().equals("Embedded"))
						{
							// The whole Embedded element is deep-cloned, so the stored node is a
							// copy; FOwnResources is set so that clear and Destroy release that
							// copy.
							FEmbeddedNode = (child.cloneNode(true));
							FOwnResources = true;
							FReferenceType = 3;
							return;
						}
			}

			child = child.getNextSibling();
		}
	}




    /**
     * Same initial state as the single-argument constructor, with the provider manager and
     * provider handed to the base class.
     */
    public TElXMLWSSESecurityTokenReference(boolean ownResources, TElCustomCryptoProviderManager cpm, TElCustomCryptoProvider provider)
    {
        super(ownResources, cpm, provider);

        FReference = new TElXMLWSSEReference();
        FKeyIdentifier = new TElXMLWSSEKeyIdentifier();
        FEmbeddedNode = null;
        FID = SBXMLDefs.EmptyXMLString;
        FTokenType = SBXMLDefs.EmptyXMLString;
        FUsage = SBXMLDefs.EmptyXMLString;
        FReferenceType = 0;
    }

    /**
     * Same dispatch as the single-argument create, with the manager and provider passed through to
     * the matching static method.
     */
    public static TElXMLWSSESecurityTokenReference /*class*/ create(Class c, boolean ownResources, TElCustomCryptoProviderManager cpm, TElCustomCryptoProvider provider)
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class.
        TokenReferenceProviderCreateInvoker invoker = new TokenReferenceProviderCreateInvoker();
        new TokenReferenceProviderCreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(ownResources, cpm, provider);
    }

    public static TElXMLWSSESecurityTokenReference /*class*/ create__fpcvirtualclassmethod__(Class c, boolean ownResources, TElCustomCryptoProviderManager cpm, TElCustomCryptoProvider provider)
    {
        return new TElXMLWSSESecurityTokenReference(ownResources, cpm, provider);
    }

    public TElXMLWSSESecurityTokenReference()
    {
    }

	// Destroys the object and all of the resources it might occupy.
	public void Destroy()
	{
		// Each field goes through a one-element array, and whatever the helper leaves in the array
		// is stored back into the field.
		Object[] os = {FReference};
		SBUtils.freeAndNil(os);
		FReference = (TElXMLWSSEReference) os[0];
		Object[] os1 = {FKeyIdentifier};
		SBUtils.freeAndNil(os1);
		FKeyIdentifier = (TElXMLWSSEKeyIdentifier) os1[0];
		// The embedded node goes through the release helper only when this object owns resources;
		// otherwise only the reference is dropped.
		if (!FOwnResources)
			FEmbeddedNode = null;
		else
		{
			Object[] os2 = {FEmbeddedNode};
			SBUtils.freeAndNil(os2);
			FEmbeddedNode = (TElXMLDOMNode) os2[0];
		}
		String[] ss = {FID};
		SBUtils.releaseString(ss);
		FID = ss[0];
		String[] ss1 = {FTokenType};
		SBUtils.releaseString(ss1);
		FTokenType = ss1[0];
		String[] ss2 = {FUsage};
		SBUtils.releaseString(ss2);
		FUsage = ss2[0];

		// The base class is torn down only after this class has handled its own fields.
		super.Destroy();
	}

	// Clears the element.
	public final void clear()
	{
		// The holders are cleared rather than replaced, so objects already returned by
		// getReference and getKeyIdentifier stay the ones this element uses.
		FReference.clear();
		FKeyIdentifier.clear();
		// Same ownership rule as Destroy: an unowned embedded node is only dropped, an owned one
		// goes through the release helper.
		if (!FOwnResources)
			FEmbeddedNode = null;
		else
		{
			Object[] os = {FEmbeddedNode};
			SBUtils.freeAndNil(os);
			FEmbeddedNode = (TElXMLDOMNode) os[0];
		}
		FID = SBXMLDefs.EmptyXMLString;
		FTokenType = SBXMLDefs.EmptyXMLString;
		FUsage = SBXMLDefs.EmptyXMLString;
		FReferenceType = 0;
	}

	// Returns the stand-alone embedded structure.
	public TElXMLDOMNode getEmbeddedNode()
	{
		return FEmbeddedNode;
	}

	// The Id attribute of the &lt;SecurityTokenReference&gt; element.
	public String getID()
	{
		return FID;
	}

	// Returns a KeyIdentifier element.
	public TElXMLWSSEKeyIdentifier getKeyIdentifier()
	{
		TElXMLWSSEKeyIdentifier result = null;
		result = FKeyIdentifier;
		return result;
	}

	// Returns a Reference element.
	public TElXMLWSSEReference getReference()
	{
		TElXMLWSSEReference result = null;
		result = FReference;
		return result;
	}

	// The type of reference stored by the element: Reference, KeyIdentifier, or an embedded structure.
	public short getReferenceType()
	{
		short result = 0;
		result = FReferenceType;
		return result;
	}

	// The wsse11:TokenType attribute of the &lt;SecurityTokenReference&gt; element.
	public String getTokenType()
	{
		String result = "";
		result = FTokenType;
		return result;
	}

	// The Usage attribute of the &lt;SecurityTokenReference&gt; element.
	public String getUsage()
	{
		String result = "";
		result = FUsage;
		return result;
	}

	/**
	 * Returns a newly created SecurityTokenReference element; the method itself does not insert it
	 * into AXMLDocument.
	 */
	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument AXMLDocument, TElXMLCustomFormatter AFormatter)
	{
		TElXMLDOMNode result = null;
		if (AXMLDocument == null)
			throw new EElXMLWSSError(725002, "No XML document available.");

		TElXMLDOMElement token = AXMLDocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "SecurityTokenReference");
		result = token;
		// Each attribute is written only when non-null and non-empty, so after clear the result is
		// a bare element with no attributes or child.
		if ((FID != null) && (FID.length() > 0))
			SBXMLWSSCore.wsuSetElementId(token, FID);

		if ((FTokenType != null) && (FTokenType.length() > 0))
			token.setAttributeNS("http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd", "wsse11:TokenType", FTokenType);

		if ((FUsage != null) && (FUsage.length() > 0))
			token.setAttribStrings("Usage", FUsage);

		// Type 0, or any value other than 1, 2 or 3, adds no child element.
		switch (FReferenceType)
		{
			case 1 : 
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, token, (TElXMLCustomElement)(FReference), AXMLDocument);
				break;
			case 2 : 
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, token, (TElXMLCustomElement)(FKeyIdentifier), AXMLDocument);
				break;
			case 3 : 
				// FEmbeddedNode holds the whole cloned Embedded element from loadFromXML, so only
				// its children are copied into a fresh Embedded; an Embedded with one child is
				// written back as an Embedded holding one copy of that child.
				TElXMLDOMElement embedded = AXMLDocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Embedded");
				// With no embedded node set, the Embedded element just created is never attached
				// and the token is written without a child.
				if (FEmbeddedNode == null)
					break;

				TElXMLDOMNode child = FEmbeddedNode.getFirstChild();
				while (child != null)
				{
					// Children are cloned into AXMLDocument, so the written nodes belong to the
					// target document and the stored node stays unchanged.
					embedded.appendChild(child.cloneNode(true, AXMLDocument));
					child = child.getNextSibling();
				}

				token.appendChild(embedded);
				break;
		}

		return result;
	}

	// Sets the stand-alone embedded structure.
	public void setEmbeddedNode(TElXMLDOMNode value)
	{
		// FOwnResources is not changed here, so whether clear and Destroy release this node
		// depends on the constructor flag or on an earlier load of an Embedded child.
		FEmbeddedNode = value;
	}

	// The Id attribute of the &lt;SecurityTokenReference&gt; element.
	public void setID(String value)
	{
		FID = value;
	}

	// The type of reference stored by the element: Reference, KeyIdentifier, or an embedded structure.
	public void setReferenceType(short value)
	{
		// Chooses which child saveToXML writes; only 1, 2 and 3 produce a child.
		FReferenceType = value;
	}

	// The wsse11:TokenType attribute of the &lt;SecurityTokenReference&gt; element.
	public void setTokenType(String value)
	{
		FTokenType = value;
	}

	// The Usage attribute of the &lt;SecurityTokenReference&gt; element.
	public void setUsage(String value)
	{
		FUsage = value;
	}



public static void fpc_init_typed_consts_helper()
{
}

	/**
	 * Typed wrapper whose invoke casts the dispatched result to TElXMLWSSESecurityTokenReference.
	 */
	public static final class TokenReferenceCreateInvoker extends VirtualClassMethodInvoker
	{
		public TokenReferenceCreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public TokenReferenceCreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public TokenReferenceCreateInvoker()
		{
		}

		public final TElXMLWSSESecurityTokenReference invoke(boolean ownResources)
		{
			// ownResources is boxed into the argument array passed to the dispatched static
			// method.
			return (TElXMLWSSESecurityTokenReference) invokeObjectFunc(new Object[] {ownResources});
		}
	}

	public static final class TokenReferenceProviderCreateInvoker extends VirtualClassMethodInvoker
	{
		public TokenReferenceProviderCreateInvoker(MethodRecord record)
		{
			super(record);
		}

		public TokenReferenceProviderCreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public TokenReferenceProviderCreateInvoker()
		{
		}

		public final TElXMLWSSESecurityTokenReference invoke(boolean ownResources, TElCustomCryptoProviderManager cpm, TElCustomCryptoProvider provider)
		{
			return (TElXMLWSSESecurityTokenReference) invokeObjectFunc(new Object[] {ownResources, cpm, provider});
		}
	}

}
