/*
 * Models a SAML 2.0 Assertion element: it reads an Assertion DOM element into typed child objects
 * and statements, and builds a new DOM element back from them. loadFromXML checks the element and
 * its required attributes and Issuer, then reads the optional Signature, Subject, Conditions and
 * Advice, and then the statements in document order. saveToXML writes these parts back in a fixed
 * order and, when FSigned is set, passes the finished element to the signature handler. cleanup is
 * shared by clear and Destroy, and it resets the object so that it can be loaded again.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLSignature;

/**
 * The child element fields and FStatements are filled by loadFromXML or by the setters, and
 * cleanup releases them.
 */
public class TElSAMLAssertionElement extends TElSAMLAssertionType
{
	protected TElSAMLAdviceElement FAdvice;
	protected TElSAMLConditionsElement FConditions;
	protected String FID;
	protected Date FIssueInstant;
	protected TElSAMLIssuerElement FIssuer;
	protected TElXMLSignature FSignature;
	protected TElSAMLSubjectElement FSubject;
	/**
	 * Holds TElSAMLStatementAbstractType items in the order they are added or found in the
	 * document, and saveToXML writes them in that order.
	 */
	protected ArrayList FStatements;
	protected String FVersion;

	/**
	 * Set by loadFromXML when a Signature child exists, or by setSigned; saveToXML uses it to
	 * decide whether to call the signature handler.
	 */
	protected boolean FSigned;

	/**
	 * Releases the owned child elements and the statements and resets FSigned, FVersion and FID;
	 * FStatements itself is kept for reuse, and only emptied.
	 */
	private void cleanup()
	{
		// The one-element array lets freeAndNil write back a replacement reference, which is then
		// copied into the field; every freeAndNil block below follows the same pattern.
		Object[] tempVar = {FIssuer};
		SBUtils.freeAndNil(tempVar);
		FIssuer = (TElSAMLIssuerElement)tempVar[0];
		Object[] tempVar2 = {FSignature};
		SBUtils.freeAndNil(tempVar2);
		FSignature = (TElXMLSignature)tempVar2[0];
		Object[] tempVar3 = {FSubject};
		SBUtils.freeAndNil(tempVar3);
		FSubject = (TElSAMLSubjectElement)tempVar3[0];
		Object[] tempVar4 = {FConditions};
		SBUtils.freeAndNil(tempVar4);
		FConditions = (TElSAMLConditionsElement)tempVar4[0];
		Object[] tempVar5 = {FAdvice};
		SBUtils.freeAndNil(tempVar5);
		FAdvice = (TElSAMLAdviceElement)tempVar5[0];
		FSigned = false;
		String[] strTempArray = new String[1];
		ArrayHelper.initStrings(strTempArray, 0);
		strTempArray[0] = FVersion;
		SBUtils.releaseString(strTempArray);
		FVersion = strTempArray[0];
		String[] strTempArray2 = new String[1];
		ArrayHelper.initStrings(strTempArray2, 0);
		strTempArray2[0] = FID;
		SBUtils.releaseString(strTempArray2);
		FID = strTempArray2[0];
		int i;
		// Each statement is released through its array slot, and the list is emptied afterwards so
		// it holds no stale entries.
		for (i = 0; i < FStatements.getCount(); i++)
		{
			Object[] tempVar6 = {(TElSAMLStatementAbstractType)FStatements.getItem(i)};
			SBUtils.freeAndNil(tempVar6);
			TElSAMLStatementAbstractType sm = (TElSAMLStatementAbstractType)tempVar6[0];
		}
		FStatements.clear();
	}

	@Override
	public void Destroy()
	{
		// cleanup runs first because it still reads FStatements; the list is released only after
		// that.
		cleanup();
		Object[] tempVar = {FStatements};
		SBUtils.freeAndNil(tempVar);
		FStatements = (ArrayList)tempVar[0];
		String[] strTempArray = new String[1];
		ArrayHelper.initStrings(strTempArray, 0);
		strTempArray[0] = FVersion;
		SBUtils.releaseString(strTempArray);
		FVersion = strTempArray[0];
		super.Destroy();
	}

	/**
	 * Returns the index of the new statement as given by the list's add_2; the value is stored as
	 * given.
	 */
	public final int addStatement(TElSAMLStatementAbstractType value)
	{
		return FStatements.add_2(value);
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public TElSAMLAdviceElement getAdvice()
	{
		return FAdvice;
	}

	public TElSAMLConditionsElement getConditions()
	{
		return FConditions;
	}

	public String getID()
	{
		return FID;
	}

	public Date getIssueInstant()
	{
		return FIssueInstant;
	}

	public TElSAMLIssuerElement getIssuer()
	{
		return FIssuer;
	}

	public TElXMLSignature getSignature()
	{
		return FSignature;
	}

	public boolean getSigned()
	{
		return FSigned;
	}

	/**
	 * An index outside 0 to count-1 gives null and no exception; with 3 statements, indexes 3 and
	 * -1 both return null.
	 */
	public final TElSAMLStatementAbstractType getStatement(int index)
	{
		if ((index < 0) || (FStatements.getCount() <= index))
		{
			return null;
		}
		else
		{
			return (TElSAMLStatementAbstractType)FStatements.getItem(index);
		}
	}

	public final int getStatementCount()
	{
		return FStatements.getCount();
	}

	public TElSAMLSubjectElement getSubject()
	{
		return FSubject;
	}

	public String getVersion()
	{
		return FVersion;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		// The one-argument form always resets, so any earlier content is cleared before the new
		// element is read.
		loadFromXML(elem, true);
	}

	public final void loadFromXML(TElXMLDOMElement elem, boolean reset)
	{
		// Trace logging runs only when a dumper exists, its level ordinal is not zero, and elem is
		// non-null, so the null check below still raises the error.
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && elem != null)
		{
			String[] strTempArray = new String[1];
			ArrayHelper.initStrings(strTempArray, 0);
			strTempArray[0] = "";
			ArrayHelper.concat(strTempArray, "Element: ", elem.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "LoadFromXML", strTempArray[0]);
		}
		TElXMLDOMElement el = null;
		TElXMLDOMNode attr = null;

		if (elem == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}

		// Only the local name is compared, so an Assertion element in any namespace passes this
		// check.
		if (ArrayHelper.compare(elem.getLocalName(),"Assertion") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		// With reset false, existing statements stay and newly found ones are added after them.
		if (reset)
		{
			this.clear();
		}

		this.FXMLElement = elem;
		
		// Version, ID and IssueInstant are required; each missing one raises an EElSAMLError
		// without a numeric code, and fields read before it keep their new values.
		attr = elem.getAttributes().getNamedItem("Version");
		if (attr != null)
		{
			this.FVersion = ((TElXMLDOMAttr)attr).getValue();
		}
		else
		{
			throw new EElSAMLError("Missing required attribute");
		}

		attr = elem.getAttributes().getNamedItem("ID");
		if (attr != null)
		{
			this.FID = ((TElXMLDOMAttr)attr).getValue();
		}
		else
		{
			throw new EElSAMLError("Missing required attribute");
		}

		attr = elem.getAttributes().getNamedItem("IssueInstant");
		if (attr != null)
		{
			this.FIssueInstant = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)attr).getValue());
		}
		else
		{
			throw new EElSAMLError("Missing required attribute");
		}

		// Issuer must be a direct child in the SAML assertion namespace; without it loading stops
		// with an error before the optional parts are read.
		el = SBXMLSAMLCore.samlFindChildElement(elem,"Issuer","urn:oasis:names:tc:SAML:2.0:assertion");
		if (el != null)
		{
			this.FIssuer = new TElSAMLIssuerElement();
			this.FIssuer.loadFromXML(el);
		}
		else
		{
			throw new EElSAMLError("Missing required element");
		}

		// A Signature child in the XML-DSig namespace marks the assertion as signed. The handler
		// is called only if it is a TElSAMLSignatureHandler; it receives the owner document and
		// this element, and the output array it is given is not read afterwards.
		el = SBXMLSAMLCore.samlFindChildElement(elem,"Signature","http://www.w3.org/2000/09/xmldsig#");
		if (el != null)
		{
			this.FSigned = true;
			this.FSignature = new TElXMLSignature();
			this.FSignature.loadFromXML(el);

			// A signature handler processes the signed element.
			if (this.FHandler != null && this.FHandler instanceof TElSAMLSignatureHandler)
			{
				this.FHandler.unprotect(elem.getOwnerDocument(),elem,new TElXMLDOMElement[1]);
			}
		}

		// Subject, Conditions and Advice are optional; a missing one leaves its field unchanged,
		// which is null after a reset.
		el = SBXMLSAMLCore.samlFindChildElement(elem,"Subject","urn:oasis:names:tc:SAML:2.0:assertion");
		if (el != null)
		{
			this.FSubject = new TElSAMLSubjectElement();
			this.FSubject.loadFromXML(el);
		}

		el = SBXMLSAMLCore.samlFindChildElement(elem,"Conditions","urn:oasis:names:tc:SAML:2.0:assertion");
		if (el != null)
		{
			this.FConditions = new TElSAMLConditionsElement();
			this.FConditions.loadFromXML(el);
		}

		el = SBXMLSAMLCore.samlFindChildElement(elem,"Advice","urn:oasis:names:tc:SAML:2.0:assertion");
		if (el != null)
		{
			this.FAdvice = new TElSAMLAdviceElement();
			this.FAdvice.loadFromXML(el);
		}

		// Walks the direct children in document order and keeps only elements. AuthnStatement,
		// AuthzDecisionStatement and AttributeStatement in the assertion namespace become
		// statements; for example, children Issuer, AttributeStatement, AuthnStatement give two
		// statements in that order. Any other child is skipped here.
		TElXMLDOMNode node = elem.getFirstChild();
		while (node != null)
		{
			if (node instanceof TElXMLDOMElement)
			{
				if (ArrayHelper.compare(node.getLocalName(),"AuthnStatement") == 0
					&& ArrayHelper.compare(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") == 0)
				{
					TElSAMLAuthnStatementElement asmt = new TElSAMLAuthnStatementElement();
					asmt.loadFromXML((TElXMLDOMElement)node);
					FStatements.add_2(asmt);
				}
				else
				{
					if (ArrayHelper.compare(node.getLocalName(),"AuthzDecisionStatement") == 0
						&& ArrayHelper.compare(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") == 0)
					{
						TElSAMLAuthzDecisionStatementElement asmt = new TElSAMLAuthzDecisionStatementElement();
						asmt.loadFromXML((TElXMLDOMElement)node);
						FStatements.add_2(asmt);
					}
					else
					{
						if (ArrayHelper.compare(node.getLocalName(),"AttributeStatement") == 0
							&& ArrayHelper.compare(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") == 0)
						{
							TElSAMLAttributeStatementElement asmt = new TElSAMLAttributeStatementElement();
							asmt.loadFromXML((TElXMLDOMElement)node);
							FStatements.add_2(asmt);
						}
					}
				}
			}
			node = node.getNextSibling();
		}
	}

	/**
	 * An out-of-range index is ignored without an error; a valid index removes that entry and
	 * shifts the later ones down.
	 */
	public final void removeStatement(int index)
	{
		if ((index < 0) || (FStatements.getCount() <= index))
		{

		}
		else
		{
			FStatements.removeAt(index);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null)
		{
			String[] strTempArray = new String[1];
			ArrayHelper.initStrings(strTempArray, 0);
			strTempArray[0] = "";
			ArrayHelper.concat(strTempArray, "Document: ", doc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "SaveToXML", strTempArray[0]);
		}
		TElXMLDOMElement nd = null;

		// Children are written in the order Issuer, Subject, Conditions, Advice, then statements.
		// FIssuer must be set, because it is used without a null check.
		nd = SBXMLSAMLCore.createElementNS(doc,"urn:oasis:names:tc:SAML:2.0:assertion","Assertion");
		nd.setAttribute("Version",this.FVersion);
		nd.setAttribute("ID",this.FID);
		nd.setAttribute("IssueInstant",SBXMLSAMLCore.dateTimeToString(this.FIssueInstant));
		nd.appendChild(this.FIssuer.saveToXML(doc));
		if (this.FSubject != null)
		{
			nd.appendChild(this.FSubject.saveToXML(doc));
		}
		if (this.FConditions != null)
		{
			nd.appendChild(this.FConditions.saveToXML(doc));
		}
		if (this.FAdvice != null)
		{
			nd.appendChild(this.FAdvice.saveToXML(doc));
		}
		int i;
		for (i = 0; i < FStatements.getCount(); i++)
		{
			// Any AttributeStatement adds the xsi and xs namespace declarations to the Assertion
			// element; when there are several, the same values are simply set again.
			if ((TElSAMLStatementAbstractType)FStatements.getItem(i) instanceof TElSAMLAttributeStatementElement)
			{
				nd.setAttributeNS("","xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
				nd.setAttributeNS("","xmlns:xs","http://www.w3.org/2001/XMLSchema");
			}
			nd.appendChild(((TElSAMLStatementAbstractType)FStatements.getItem(i)).saveToXML(doc));
		}

		// Protection runs after all children are appended, so the handler sees the complete
		// element; FSignature itself is not written here.
		if (this.FSigned)
		{
			if (this.FHandler != null && this.FHandler instanceof TElSAMLSignatureHandler)
			{
				this.FHandler.protect(doc,nd);
			}
		}

		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] strTempArray = new String[1];
			ArrayHelper.initStrings(strTempArray, 0);
			strTempArray[0] = "";
			ArrayHelper.concat(strTempArray, "Result: ", nd.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "SaveToXML", strTempArray[0]);
		}

		return nd;
	}

	public void setAdvice(TElSAMLAdviceElement value)
	{
		FAdvice = value;
	}

	public void setConditions(TElSAMLConditionsElement value)
	{
		FConditions = value;
	}

	public void setID(String value)
	{
		FID = value;
	}

	public void setIssueInstant(Date value)
	{
		FIssueInstant = value;
	}

	public void setIssuer(TElSAMLIssuerElement value)
	{
		FIssuer = value;
	}

	public void setSigned(boolean value)
	{
		FSigned = value;
	}

	public void setSubject(TElSAMLSubjectElement value)
	{
		FSubject = value;
	}

	public void setVersion(String value)
	{
		FVersion = value;
	}

	public TElSAMLAssertionElement()
	{
		// A new assertion starts with no statements, version "2.0" and the unsigned state; ID,
		// IssueInstant and Issuer must be set before saving.
		FStatements = new ArrayList();
		FVersion = "2.0";
		FSigned = false;
	}
	static
	{
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
