package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
* Used to hold data of AdditionalMetadataLocation element.
* <para><b>Remarks:</b></para>
* <para>Component inherits <see cref="ObnoRix.SAML.TElSAMLElement"/>. <see cref="ObnoRix.SAML.TElSAMLElement.FXMLElement">FXMLElement</see>
* (from the base class) corresponds to the AdditionalMetadataLocation element. This class represents AdditionalMetadataLocation in SAML XML document:
* <code>&lt;AdditionalMetadataLocation&gt;</code>.</para>
*/
public class TElSAMLAdditionalMetadataLocationElement extends TElSAMLElement
{
	protected String FNamespace;

	public TElSAMLAdditionalMetadataLocationElement()
	{
		super();
		FNamespace = SBStrUtils.EmptyString;
	}

	/**
	* Fills the component with data from a provided XML element. Used to load component from SAML document.
	* <para><b>Parameters:</b></para>
	* <para><i>Buf</i> - Contains data for component filling.</para>
	* <para><b>Remarks:</b></para>
	* <para>This element will reference XML element that was unchanged.</para>
	* <para>If element is invalid, the <c>EElSAMLError</c> exception is thrown.<br/>
	*/
	@Override
	public void loadFromXML(TElXMLDOMElement Buf)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Tracing happens only when a dumper exists with a nonzero level. The Buf check keeps
		// getInnerXML from being called on null before the explicit error below.
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (Buf != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "LoadFromXML", "Element: " + Buf.getInnerXML());
		if (Buf == null)
			throw new EElSAMLError(725003, "No XML element available.");
		// Only the local name is compared, so any prefix or namespace URI is accepted.
		if (!Buf.getLocalName().equals("AdditionalMetadataLocation"))
			throw new EElSAMLError(725009, "Invalid XML element.");
		// clear runs only after the element checks pass, so an element rejected there leaves the
		// earlier data in place.
		clear();
		// FXMLElement is assigned before the attribute check. A missing namespace attribute
		// therefore throws after clear, with FXMLElement already pointing at Buf.
		FXMLElement = Buf;
		TElXMLDOMNode n = Buf.getAttributes().getNamedItem("namespace");
		if (n == null)
			throw new EElSAMLError(725009, "Invalid XML element.");
		FNamespace = ((TElXMLDOMAttr) n).getValue();
	}

	private final void cleanup()
	{
		{
			String[] __temp_obj = new String[] { FNamespace };
			SBUtils.releaseString(__temp_obj);
			FNamespace = __temp_obj[0];
		}
	}

	/**
	* Free an instance of <c>TElSAMLAdditionalMetadataLocationElement</c>.
	*/
	@Override
	public void Destroy()
	{
		// Destroy and clear both release FNamespace through cleanup before calling the base class.
		cleanup();
		super.Destroy();
	}

	/**
	* Clears element data (of this object).
	*/
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	/**
	* Specifies the URI of additional metadata associated with entity.
	*/
	public final String getURI()
	{
		// The URI is the element's text content, not an attribute.
		return getTextValue();
	}

	/**
	* Specifies the XML namespace of entity additional metadata document.
	*/
	public String get_Namespace()
	{
		return FNamespace;
	}

	/**
	* Generates new XML element for a provided XML document. Used to generate XML document.
	* <para><b>Parameters:</b></para>
	* <para><i>Doc</i> - XML document the new element is created for.</para>
	* <para><i>Formatter</i> - contains properties of a resulting XML document.</para>
	* <para>New element is returned by method.</para>
	*/
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (Doc != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "SaveToXML", "Document: " + Doc.getInnerXML());
		// Created in the SAML 2.0 metadata namespace with FCustomPrefix as the prefix.
		TElXMLDOMElement elem = SBXMLSAMLCore.createElementNS(Doc, "urn:oasis:names:tc:SAML:2.0:metadata", "AdditionalMetadataLocation", FCustomPrefix);
		elem.setAttribute("namespace", FNamespace);
		// getURI gives the loaded element's inner XML, escapes included, so it goes back as XML.
		elem.setInnerXML(getURI());
		TElDumper resultDumper = SBDumper.Dumper;
		if ((resultDumper != null) && (resultDumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "SaveToXML", "Result: " + elem.getInnerXML());
		return elem;
	}

	/**
	* Specifies the XML namespace of entity additional metadata document.
	*/
	public void set_Namespace(String value)
	{
		FNamespace = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}


}
