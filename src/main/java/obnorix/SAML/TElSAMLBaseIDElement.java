package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Base identifier that carries only the two qualifiers. compareTo and saveToXML depend on both of
 * them.
 */
public class TElSAMLBaseIDElement extends TElSAMLID
{
	/**
	 * Specifies the security or administrative domain that qualifies the name of the subject.
	 * <p/>
	 * This attribute provides further context for the subject, in conjunction with the SP Name Qualifier attribute.
	 *
	 * @see #FSPNameQualifier
	 */
	protected String FNameQualifier;
	/**
	 * Specifies a subordinate administrative domain of which the subject is a user.
	 * <p/>
	 * This attribute provides further context for the subject, in conjunction with the Name Qualifier property.
	 *
	 * @see #FNameQualifier
	 */
	protected String FSPNameQualifier;


	/**
	 * Compares the current ID against another ID.
	 * <p/>
	 * The IDs match if the other one is a TElSAMLBaseIDElement with equal name qualifier and SP name qualifier.
	 *
	 * @param id The ID to compare.
	 * @return True if both qualifiers match.
	 */
	@Override
	public boolean compareTo(TElSAMLID id)
	{
		// Any other TElSAMLID subtype, and null, compares unequal.
		boolean result = false;
		if (!(id instanceof TElSAMLBaseIDElement))
		{
			return result;
		}
		TElSAMLBaseIDElement nid = (TElSAMLBaseIDElement)id;
		int flag = ArrayHelper.flag;
		// FNameQualifier must be non-null here, otherwise equals throws NullPointerException.
		if (FNameQualifier.equals(nid.FNameQualifier) && FSPNameQualifier.equals(nid.FSPNameQualifier))
		{
			result = true;
		}
		return result;
	}

	/**
	 * Loads attributes from XML representation.
	 * <p/>
	 * Reads the qualifier attributes from a BaseID XML DOM element.
	 *
	 * @param xml Root XML element of the ID
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement xml)
	{
		// Tracing is skipped for a null element, so the null check below can report the error.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && xml != null)
		{
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace,
				"",
				"SAMLCommon",
				"SBXMLSAMLCore",
				"TElSAMLBaseIDElement",
				"LoadFromXML",
				"Element: " + xml.getInnerXML() + "");
		}


		if (xml == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (!xml.getLocalName().equals("BaseID"))
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Both qualifiers are cleared first. An attribute absent from the element leaves its field
		// as clear() set it.
		clear();

		FXMLElement = xml;


		// Attributes are unprefixed, so they are looked up by plain name.
		TElXMLDOMNode attr = xml.getAttributes().getNamedItem("NameQualifier");
		if (attr != null)
		{
			FNameQualifier = ((TElXMLDOMAttr)attr).getValue();
		}


		attr = xml.getAttributes().getNamedItem("SPNameQualifier");
		if (attr != null)
		{
			FSPNameQualifier = ((TElXMLDOMAttr)attr).getValue();
		}
	}

	/**
	 * Saves the element to XML.
	 * <p/>
	 * This method saves the entire SAML element in an XML DOM
	 *
	 * @param xmlDoc    The XML document the element should be linked to.
	 * @param formatter The XML custom formatter used to save the element.
	 * @return Returns the generated XML DOM element.
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, TElXMLCustomFormatter formatter)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && xmlDoc != null)
		{
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace,
				"",
				"SAMLCommon",
				"SBXMLSAMLCore",
				"TElSAMLBaseIDElement",
				"SaveToXML",
				"Document: " + xmlDoc.getInnerXML() + "");
		}


		TElXMLDOMElement Result = SBXMLSAMLCore.createElementNS(xmlDoc, "urn:oasis:names:tc:SAML:2.0:assertion", "BaseID", FCustomPrefix);
		// Empty qualifiers are left out of the output rather than written as empty attributes.
		// Both fields must be non-null here.
		if (!FNameQualifier.equals(SBStrUtils.EmptyString))
		{
			Result.setAttribute("NameQualifier", FNameQualifier);
		}
		if (!FSPNameQualifier.equals(SBStrUtils.EmptyString))
		{
			Result.setAttribute("SPNameQualifier", FSPNameQualifier);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
		{
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace,
				"",
				"SAMLCommon",
				"SBXMLSAMLCore",
				"TElSAMLBaseIDElement",
				"SaveToXML",
				"Result: " + Result.getInnerXML() + "");
		}

		return Result;
	}

	private void cleanup()
	{
		String[] ss = new String[1];
		ArrayHelper.init(ss, 0);
		ss[0] = FNameQualifier;
		SBUtils.releaseString(ss);
		FNameQualifier = ss[0];
		String[] ss2 = new String[1];
		ArrayHelper.init(ss2, 0);
		ss2[0] = FSPNameQualifier;
		SBUtils.releaseString(ss2);
		FSPNameQualifier = ss2[0];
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
		cleanup();
		super.Destroy();
	}

	@Override
	public void clear()
	{
		// This class's own fields are released before the base class clears its state.
		cleanup();
		super.clear();
	}

	/**
	 * Returns the ID qualifier.
	 *
	 * @see #FNameQualifier
	 */
	public String getNameQualifier()
	{
		return FNameQualifier;
	}

	/**
	 * Returns the SP qualifier.
	 *
	 * @see #FSPNameQualifier
	 */
	public String getSPNameQualifier()
	{
		return FSPNameQualifier;
	}

	/**
	 * Assigns the ID qualifier.
	 *
	 * @param value
	 * @see #FNameQualifier
	 */
	public void setNameQualifier(String value)
	{
		FNameQualifier = value;
	}

	/**
	 * Assigns the SP qualifier.
	 *
	 * @param value
	 * @see #FSPNameQualifier
	 */
	public void setSPNameQualifier(String value)
	{
		FSPNameQualifier = value;
	}
}
