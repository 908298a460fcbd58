/*
 * Models a SAML 2.0 assertion AuthnContext with four parts: an optional class reference, an
 * optional declaration kept as a wrapped DOM element, an optional declaration reference and a list
 * of authenticating-authority strings. loadFromXML checks the element name and clears prior state.
 * It then fills these fields from children in the assertion namespace and sets FChoice by whether
 * a class reference was found. saveToXML rebuilds the element in the order class reference,
 * declaration, declaration reference, authorities. FAuthnContextDecl is freed in cleanup, which
 * clear and Destroy both call.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthnContextElement extends TElSAMLElement
{

	// Fields
	protected TElStringList FAuthenticatingAuthorities = new TElStringList();
	protected java.lang.String FAuthnContextClassRef = SBStrUtils.EmptyString;
	protected TElSAMLElement FAuthnContextDecl;
	protected java.lang.String FAuthnContextDeclRef = SBStrUtils.EmptyString;
	/**
	 * Starts as sacV2, the same value load picks when no AuthnContextClassRef is present.
	 */
	protected TSBSAMLAuthnContextChoice FChoice = TSBSAMLAuthnContextChoice.sacV2;

	// Methods
	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		TElDumper dumper = SBDumper.Dumper;
		// The trace runs before the null check and only for a non-null elem, so a null argument
		// reaches the 725003 error without touching the dumper.
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (elem != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnContextElement", 
				"LoadFromXML", "Element: " + elem.getInnerXML());
		if (elem == null)
			throw new EElSAMLError(725003, "No XML element available.");

		// Only the local name is compared; the namespace of the element itself is not checked.
		if ((!(elem.getLocalName().equals("AuthnContext")))) 
			throw new EElSAMLError(725009, "Invalid XML element.");

		// Prior state is dropped first so authorities from an earlier load are not kept;
		// FXMLElement is assigned after clear, so nothing clear resets can undo it.
		clear();
		FXMLElement = elem;

		// read AuthenticatingAuthority elements
		TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
	Object[] temp = new Object[1];
		try
		{
			nsMap.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			TElXMLNodeSet nodes = elem.selectNodes("saml:AuthenticatingAuthority", 
				nsMap);
			try
			{
			
				// A null node set counts as no authorities; each match adds its text in the order
				// selectNodes returns it.
				if (nodes != null)
					for (int i = 0; i <= nodes.getCount() - 1; i++)
					{
						TElXMLDOMElement authorityElem 
							= (TElXMLDOMElement)nodes.getNode(i);
						FAuthenticatingAuthorities.add(authorityElem.getTextContent());
					}
			}
			finally
			{
                temp[0] = nodes;
				SBUtils.freeAndNil(temp);
                nodes=(TElXMLNodeSet)temp[0];
			}
		}
		finally
		{
            temp[0] = nsMap;
			SBUtils.freeAndNil(temp);
            nsMap=(TElXMLNamespaceMap)temp[0];
		}

		TElXMLDOMElement authnClassRefElem 
			= SBXMLSAMLCore.samlFindChildElement(elem, 
			"AuthnContextClassRef", "urn:oasis:names:tc:SAML:2.0:assertion");

		// The class reference decides the choice. With an AuthnContextClassRef child holding X,
		// FChoice becomes sacV1 and FAuthnContextClassRef becomes X. Without it, FChoice becomes
		// sacV2 and the reference keeps whatever clear left in it.
		if (authnClassRefElem == null)
			FChoice = TSBSAMLAuthnContextChoice.sacV2;
		else
		{
			FChoice = TSBSAMLAuthnContextChoice.sacV1;
			FAuthnContextClassRef = authnClassRefElem.getTextContent();
		}

		TElXMLDOMElement authnContextDeclElem 
			= SBXMLSAMLCore.samlFindChildElement(elem, "AuthnContextDecl", 
			"urn:oasis:names:tc:SAML:2.0:assertion");

		TElXMLDOMElement authnContextDeclRefElem 
			= SBXMLSAMLCore.samlFindChildElement(elem, 
			"AuthnContextDeclRef", "urn:oasis:names:tc:SAML:2.0:assertion");

		// The declaration is not parsed; a plain TElSAMLElement only wraps the found DOM element
		// so saveToXML can copy it back.
		if (authnContextDeclElem != null)
		{
			FAuthnContextDecl = new TElSAMLElement();
			FAuthnContextDecl.setXMLElement(authnContextDeclElem);
		}

		// Declaration and declaration reference are read independently, so both may be set at
		// once.
		if (authnContextDeclRefElem != null)
			FAuthnContextDeclRef = authnContextDeclRefElem.getTextContent();
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, 
		TElXMLCustomFormatter fmt)
	{
		TElXMLDOMElement elem = null;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (doc != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnContextElement", 
				"SaveToXML", "Document: " + doc.getInnerXML());
		// The element is created in doc under the assertion namespace with FCustomPrefix; fmt is
		// not used in this method.
		elem = SBXMLSAMLCore.createElementNS(doc, 
			"urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContext", FCustomPrefix);
		// the class reference is written only for the sacV1 choice
		if (FChoice.fpcOrdinal() == 0)
		{
			TElXMLDOMElement subElem;
			subElem = SBXMLSAMLCore.createElementNS(doc, 
				"urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextClassRef", 
				FCustomPrefix);
			subElem.setTextContent(FAuthnContextClassRef);
			elem.appendChild(subElem);
		}
		if (FAuthnContextDecl != null)
		{
			// The stored declaration is deep-cloned into the target document, so its own DOM node
			// stays in its original tree.
			TElXMLDOMNode node = FAuthnContextDecl.getXMLElement().cloneNode(true, 
				elem.getOwnerDocument());
			elem.appendChild((TElXMLDOMElement)node);
		}
		// An empty reference string means no AuthnContextDeclRef element is written.
		if (!(FAuthnContextDeclRef.equals(SBStrUtils.EmptyString)))
		{
			TElXMLDOMElement subElem;
			subElem = SBXMLSAMLCore.createElementNS(doc, 
				"urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextDeclRef", 
				FCustomPrefix);
			subElem.setTextContent(FAuthnContextDeclRef);
			elem.appendChild(subElem);
		}
		// Authorities are written last, after the declaration parts, one element per list entry.
		for (int i = 0; i <= FAuthenticatingAuthorities.getCount() - 1; i++)
		{
			TElXMLDOMElement subElem;
			subElem = SBXMLSAMLCore.createElementNS(doc, 
				"urn:oasis:names:tc:SAML:2.0:assertion", "AuthenticatingAuthority", 
				FCustomPrefix);
			subElem.setTextContent(FAuthenticatingAuthorities.getString(i));
			elem.appendChild(subElem);
		}
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (elem != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnContextElement", 
				"SaveToXML", "Result: " + elem.getInnerXML());
		return elem;
	}

	private final void cleanup()
	{
	// Each owned value goes through a one-element array so freeAndNil or releaseString can replace
	// the reference, which is then copied back to the field.
	Object[] temp = new Object[1];
	java.lang.String[] strTemp = new java.lang.String[1];
	    temp[0] = FAuthnContextDecl;
		SBUtils.freeAndNil(temp);
	    FAuthnContextDecl=(TElSAMLElement)temp[0];
		strTemp[0] = FAuthnContextClassRef; SBUtils.releaseString(strTemp);
        FAuthnContextClassRef=strTemp[0];
		strTemp[0] = FAuthnContextDeclRef; SBUtils.releaseString(strTemp);
        FAuthnContextDeclRef=strTemp[0];

		// The authority list is only emptied here; Destroy frees the list object itself after
		// cleanup.
		FAuthenticatingAuthorities.clear();
	}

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
	Object[] temp = new Object[1];
		cleanup();
        temp[0] = FAuthenticatingAuthorities;
	SBUtils.freeAndNil(temp);
	FAuthenticatingAuthorities=(TElStringList)temp[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	// Properties
	public TElStringList getAuthenticatingAuthorities()
	{
			return FAuthenticatingAuthorities;
	}

	public java.lang.String getAuthnContextClassRef()
	{
			return FAuthnContextClassRef;
	}

	public TElSAMLElement getAuthnContextDecl()
	{
			return FAuthnContextDecl;
	}

	public java.lang.String getAuthnContextDeclRef()
	{
			return FAuthnContextDeclRef;
	}

	public TSBSAMLAuthnContextChoice getChoice()
	{
		return FChoice;
	}

	public void setAuthnContextClassRef(java.lang.String Value)
	{
		FAuthnContextClassRef = Value;
	}

	/**
	 * The element passed in is freed by a later clear or Destroy through cleanup.
	 */
	public void setAuthnContextDecl(TElSAMLElement Value)
	{
		FAuthnContextDecl = Value;
	}

	public void setAuthnContextDeclRef(java.lang.String Value)
	{
		FAuthnContextDeclRef = Value;
	}

	public void setChoice(TSBSAMLAuthnContextChoice Value)
	{
		FChoice = Value;
	}

}
