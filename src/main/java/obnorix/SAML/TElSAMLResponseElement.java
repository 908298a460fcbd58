/*
 * Models a SAML protocol Response and the assertions it carries. loadFromXML lets the base class
 * read the status response parts, then walks the direct children. Each Assertion or
 * EncryptedAssertion in the SAML 1.0 or 2.0 assertion namespace becomes an object in FAssertions.
 * saveToXML either writes the full response with the assertions appended, or, in body-only mode,
 * appends the assertions straight to the document. getInstance picks the response class from the
 * document's root element name.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public  class TElSAMLResponseElement extends   TElSAMLStatusResponseType
{

	protected ArrayList FAssertions;
	
	protected boolean FBodyOnly;

	/**
	 * Any other root name yields null.
	 */
	public static TElSAMLStatusResponseType getInstance(TElXMLDOMDocument ADoc) {
		TElSAMLStatusResponseType to = null;
		TElXMLDOMElement e = ADoc.getDocumentElement();
		if (e.getLocalName().equals("Response"))
			to = new TElSAMLResponseElement();
		else if (e.getLocalName().equals("LogoutResponse"))
			to = new TElSAMLLogoutResponseElement();
		else if (e.getLocalName().equals("ArtifactResponse"))
			to = new TElSAMLArtifactResponseElement();
		else if (e.getLocalName().equals("NameIDMappingResponse"))
			to = new TElSAMLNameIDMappingResponseElement();
		return to;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement XMLNode) {
		super.loadFromXML(XMLNode);

		TElSAMLAssertionElement elem = null;
		TElXMLDOMNode node = XMLNode.getFirstChild();
		while (node != null)
		{
			if (node instanceof TElXMLDOMElement)
			{
				// The namespace is checked before the name, so an Assertion element in any other
				// namespace is skipped.
				if (!node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion") && !node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion"))
					elem = null;
				else if (node.getLocalName().equals("Assertion"))
					elem = new TElSAMLAssertionElement();
				else if (node.getLocalName().equals("EncryptedAssertion"))
					elem = new TElSAMLEncryptedAssertionElement();
				else elem = null;
				if (elem != null)
				{
					// Each assertion gets its own clone of the handler and is marked as owning it,
					// rather than sharing this response's handler.
					if (FHandler != null)
					{
						TElSAMLSecurityHandler hndl1 = (TElSAMLSecurityHandler)(FHandler.clone());
						elem.setHandler(hndl1);
						elem.setOwnHandler(true);
					}
					// The element is added only after it loads; if loading throws, it is not
					// added.
					elem.loadFromXML((TElXMLDOMElement) node);
					FAssertions.add(elem);
				}
			}
			node = node.getNextSibling();
		}
	}

	public TElSAMLResponseElement() {
		super();
		FAssertions = new ArrayList();
		FElementName = "Response";
		FBodyOnly = false;
	}

	private final void cleanup() {
		// Empties FAssertions through freeList and turns body-only mode back off.
		SBXMLSAMLCore.freeList(FAssertions);
		FBodyOnly = false;
	}

	public static void fpc_init_typed_consts_helper() {
		// No-op
	}

	@Override
	public void Destroy()
	{
		cleanup();
		Object[] os = {FAssertions};
		SBUtils.freeAndNil(os);
		FAssertions = (ArrayList) os[0];
		super.Destroy();
	}

	public final int addAssertion(TElSAMLAssertionType AValue)
	{
		return FAssertions.add_2(AValue);
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public final TElSAMLAssertionType getAssertion(int Index)
	{
		// An index out of range returns null instead of throwing.
		if (Index < 0 || FAssertions.getCount() <= Index)
			return null;
		else
			return (TElSAMLAssertionType)FAssertions.getItem(Index);
	}

	public final int getAssertionCount()
	{
		return FAssertions.getCount();
	}

	public final ArrayList getAssertions()
	{
		return FAssertions;
	}

	public boolean getBodyOnly()
	{
		return FBodyOnly;
	}

	public final void removeAssertion(int Index)
	{
		// An index out of range is ignored silently.
		if (Index >= 0 && FAssertions.getCount() > Index)
			FAssertions.removeAt(Index);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) {
		TElXMLDOMElement result = null;
		// In normal mode the Response element wraps the assertions.
		if (!FBodyOnly)
		{
			result = super.saveToXML(ADoc, AFormatter);
			for (int i = 0, stop_ = FAssertions.getCount() - 1; i <= stop_; i++)
			{
				result.appendChild(((TElSAMLAssertionType)FAssertions.getItem(i)).saveToXML(ADoc, AFormatter));
			}
		}
		else
		{
			for (int i = 0, stop_ = FAssertions.getCount() - 1; i <= stop_; i++)
			{
				// In body-only mode the assertions go directly under the document, and the
				// document's root element is returned instead of a Response element.
				ADoc.appendChild(((TElSAMLAssertionType)FAssertions.getItem(i)).saveToXML(ADoc, AFormatter));
			}
			result = ADoc.getDocumentElement();
		}
		// Runs in both modes, on whichever element was produced.
		doAfterSave(ADoc, result);
		if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLResponseElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	public void setBodyOnly(boolean Value)
	{
		if (FBodyOnly != Value)
		{
			FBodyOnly = Value;
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
