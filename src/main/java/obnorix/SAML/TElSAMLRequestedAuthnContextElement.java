/*
 * Reads and writes a SAML RequestedAuthnContext element. loadFromXML checks the element name and
 * resets state through clear. It then turns the optional Comparison attribute into a code from 1
 * to 4. Next it collects the text of AuthnContextClassRef children (FRefType 1), or, only when
 * there are none, of AuthnContextDeclRef children (FRefType 2), into FList. saveToXML does the
 * reverse: it writes Comparison when it is nonzero and one child per list entry, named by
 * FRefType, while strToComparison and comparisonToStr map between the four attribute words and
 * their codes.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLRequestedAuthnContextElement extends TElSAMLElement 
{	
	
	/**
	 * Reference strings, filled by loadFromXML, written out by saveToXML and emptied by cleanup.
	 */
	protected TElStringList FList;
	
	/**
	 * 0 means no Comparison attribute; otherwise 1 exact, 2 minimum, 3 maximum, 4 better, as
	 * mapped by strToComparison.
	 */
	protected short FComparison; 
	
	/**
	 * 0 means no references found, 1 class references, 2 declaration references; saveToXML refuses
	 * any other value.
	 */
	protected short FRefType;

	@Override
	public void loadFromXML(TElXMLDOMElement XMLNode) {
		
		if (XMLNode == null)
			throw new EElSAMLError(725003, "No XML element available.");

		if (!XMLNode.getLocalName().equals("RequestedAuthnContext"))
			throw new EElSAMLError(725009, "Invalid XML element.: the element name is " + XMLNode.getLocalName() + ", expected: RequestedAuthnContext");
		
		// Resetting first keeps entries from an earlier load out of FList and starts FRefType at 0
		// for the checks below.
		clear();

		FXMLElement = XMLNode;

		TElXMLDOMNode nd = XMLNode.getAttributes().getNamedItem("Comparison");
		if (nd != null)
		{
			// An unrecognised attribute value throws inside strToComparison, so loading stops
			// here.
			FComparison = strToComparison(((TElXMLDOMAttr) nd).getValue());
		}

		TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
		TElXMLNodeSet nodeSet = null;
		try
		{
			nsMap.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			
			
			// The saml prefix is bound to the SAML 2.0 assertion namespace, so only children in
			// that namespace match.
			nodeSet = XMLNode.selectNodes("saml:AuthnContextClassRef", nsMap);
			if (nodeSet != null)
			{
				for (int i = 0, stop_ = nodeSet.getCount() - 1; i <= stop_; i++)
				{
					FList.add(((TElXMLDOMElement) nodeSet.getNode(i)).getTextContent());
				}
			}
			// FRefType becomes 1 only when at least one class reference was read.
			if (FList.getCount() > 0)
				FRefType = 1;
		}
		finally
		{
			Object[] os = {nodeSet};
			SBUtils.freeAndNil(os);
			nodeSet = (TElXMLNodeSet) os[0];
			Object[] os1 = {nsMap};
			SBUtils.freeAndNil(os1);
			nsMap = (TElXMLNamespaceMap) os1[0];
		}
		
		// Declaration references are looked for only when no class references were found, so if
		// both kinds are present only the class references are kept.
		if (FRefType == 0)
		{
			nsMap = new TElXMLNamespaceMap();
			nodeSet = null;
			try
			{
				nsMap.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
				nodeSet = XMLNode.selectNodes("saml:AuthnContextDeclRef", nsMap);
				if (nodeSet != null)
					for (int i = 0, stop_ = nodeSet.getCount() - 1; i <= stop_; i++)
					{
						FList.add(((TElXMLDOMElement) nodeSet.getNode(i)).getTextContent());
					}
				if (FList.getCount() > 0)
					FRefType = 2;
			}
			finally
			{
				Object[] os = {nodeSet};
				SBUtils.freeAndNil(os);
				nodeSet = (TElXMLNodeSet) os[0];
				Object[] os1 = {nsMap};
				SBUtils.freeAndNil(os1);
				nsMap = (TElXMLNamespaceMap) os1[0];
			}
		}
		// With neither kind present the element is rejected, and clear has already left this
		// object reset.
		if (FRefType == 0)
			throw new EElSAMLError(725009, "Invalid XML element.: reference type not found");
	}

	private final void cleanup() {
		// Shared by clear and Destroy.
		FList.clear();
		FComparison = 0;
		FRefType = 0;
	}

	public static void fpc_init_typed_consts_helper() {
		// No-op
	}

	public TElSAMLRequestedAuthnContextElement() {
		FList = new TElStringList();
	}

	@Override
	public void Destroy()
	{
		cleanup();
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (TElStringList) os[0];
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public final String comparisonToStr(short aValue) {
		// Logging happens only when a dumper exists and its level is not the first ordinal.
		if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "ComparisonToStr", "C: " + SBStrUtils.intToStr(aValue));
		String result = "";
		// Codes outside 1 to 4, including 0, give an empty string.
		switch (aValue) {
			case 1: 
				result = "exact";
				break;
			case 2: 
				result = "minimum";
				break;
			case 3: 
				result = "maximum";
				break;
			case 4: 
				result = "better";
				break;
		}
		return result;
	}

	public short getComparison() {
		return FComparison;
	}

	public TElStringList getList() {
		return FList;
	}

	public short getRefType() {
		return FRefType;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) {
		if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && ADoc != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "SaveToXML", "Document: " + ADoc.getInnerXML());
		TElXMLDOMElement node = null;
		try
		{
			node = SBXMLSAMLCore.createElementNS(ADoc, "urn:oasis:names:tc:SAML:2.0:protocol", "RequestedAuthnContext" ,this.FCustomPrefix);
			// A code of 0 leaves the attribute out entirely.
			if (FComparison != 0)
				node.setAttribute("Comparison", comparisonToStr(FComparison));
			String nn = "";
			// Saving needs FRefType set to 1 or 2; a list filled by hand without setRefType makes
			// this throw.
			switch (FRefType) {
				case 1: 
					nn = "AuthnContextClassRef";
					break;
				case 2: 
					nn = "AuthnContextDeclRef";
					break;
				default: 
					throw new EElSAMLError(725009, "Invalid XML element.: reference type not found");
			}
			// An empty list still writes the parent element, with no children.
			for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
			{
				// Children use the assertion namespace while the parent uses the protocol
				// namespace, both with the same custom prefix.
				TElXMLDOMElement nd = SBXMLSAMLCore.createElementNS(ADoc, "urn:oasis:names:tc:SAML:2.0:assertion", nn,this.FCustomPrefix);
				nd.setTextContent(FList.getString(i));
				node.appendChild(nd);
			}
		}
		catch (Throwable e)
		{
			// On any failure the partly built element is freed and the error is thrown again.
			Object[] os = {node};
			SBUtils.freeAndNil(os);
			node = (TElXMLDOMElement) os[0];
			throw e;
		}
		if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && node != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "SaveToXML", "Result: " + node.getInnerXML());
		return node;
	}

	/**
	 * No range check; values other than 1 to 4 are written as an empty Comparison attribute.
	 */
	public void setComparison(short Value)
	{
		FComparison = Value;
	}

	/**
	 * No range check; saveToXML throws later for any value other than 1 or 2.
	 */
	public void setRefType(short Value)
	{
		FRefType = Value;
	}

	public final short strToComparison(String s) {
		if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", "StrToComparison", "S: " + s);
		short result = 0;
		// Each word is compared with stringEquals, and any value that matches none of the four
		// throws.
		if (SBStrUtils.stringEquals(s, "exact"))
			result = 1;
		else if (SBStrUtils.stringEquals(s, "minimum"))
			result = 2;
		else if (SBStrUtils.stringEquals(s, "maximum"))
			result = 3;
		else if (SBStrUtils.stringEquals(s, "better"))
			result = 4;
		else
			throw new EElSAMLError("Invalid attribute value");
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
