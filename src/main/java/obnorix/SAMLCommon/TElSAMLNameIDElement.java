/*
 * Holds a SAML name identifier, which is a text value plus optional NameQualifier,
 * SPNameQualifier, Format and SPProvidedID attributes, and converts it to and from an XML element
 * in the SAML 2.0 assertion namespace. loadFromXML checks the element's local name against
 * FElementName, resets state through clear(), then reads the attributes and the text. saveToXML
 * does the reverse and writes only the attributes that are not empty. cleanup() resets the five
 * value fields for clear(), assign() and Destroy(). The element name survives clear() and is
 * released only in Destroy().
 */
package obnorix.SAMLCommon;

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

public class TElSAMLNameIDElement extends TElSAMLID {
	
	/**
	 * Local name used both to validate the element in loadFromXML and to create it in saveToXML;
	 * assign() copies it from the source, so a copy keeps the source's name.
	 */
	protected String FElementName;
	protected String FValue;
	protected String FNameQualifier;
	protected String FSPNameQualifier;
	protected String FFormat;
	protected String FSPProvidedID;	
	
	
	/**
	 * Each field passes through a one-element array so releaseString can replace the reference,
	 * and whatever it leaves in the slot is written back. FElementName is not touched, so clear()
	 * keeps the name a later loadFromXML checks against.
	 */
	private final void cleanup()
	{
		String[] tempVar0 = new String[1];
		ArrayHelper.initArray(tempVar0, 0);
		tempVar0[0] = FValue;
		SBUtils.releaseString(tempVar0);
		FValue = tempVar0[0];
		String[] tempVar1 = new String[1];
		ArrayHelper.initArray(tempVar1, 0);
		tempVar1[0] = FNameQualifier;
		SBUtils.releaseString(tempVar1);
		FNameQualifier = tempVar1[0];
		String[] tempVar2 = new String[1];
		ArrayHelper.initArray(tempVar2, 0);
		tempVar2[0] = FSPNameQualifier;
		SBUtils.releaseString(tempVar2);
		FSPNameQualifier = tempVar2[0];
		String[] tempVar3 = new String[1];
		ArrayHelper.initArray(tempVar3, 0);
		tempVar3[0] = FFormat;
		SBUtils.releaseString(tempVar3);
		FFormat = tempVar3[0];
		String[] tempVar4 = new String[1];
		ArrayHelper.initArray(tempVar4, 0);
		tempVar4[0] = FSPProvidedID;
		SBUtils.releaseString(tempVar4);
		FSPProvidedID = tempVar4[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElSAMLNameIDElement()
	{
		super();
		FElementName = "NameID";
		// Format starts as the SAML 1.1 "unspecified" URN rather than empty, so a fresh instance
		// saves with a Format attribute.
		FFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
		String tempVar = SBStrUtils.EmptyString;
		FValue = tempVar;
		FNameQualifier = tempVar;
		FSPNameQualifier = tempVar;
		FSPProvidedID = tempVar;
	}
	
	@Override
	public void Destroy()
	{
		// The element name, which cleanup() leaves alone, is released here before the base class
		// tears down.
		cleanup();
		String[] tempVar0 = new String[1];
		ArrayHelper.initArray(tempVar0, 0);
		tempVar0[0] = FElementName;
		SBUtils.releaseString(tempVar0);
		FElementName = tempVar0[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElSAMLElement source)
	{
		// Any other TElSAMLElement subtype raises EElSAMLError before anything is changed.
		if (!(source instanceof TElSAMLNameIDElement))
		{
			throw new EElSAMLError("Invalid type cast");
		}
		super.assign(source);
		// The value fields are reset after the base copy, then all six strings, the element name
		// included, are taken from the source by reference.
		cleanup();
		TElSAMLNameIDElement src = (TElSAMLNameIDElement)source;
		FElementName = src.FElementName;
		FValue = src.FValue;
		FNameQualifier = src.FNameQualifier;
		FSPNameQualifier = src.FSPNameQualifier;
		FFormat = src.FFormat;
		FSPProvidedID = src.FSPProvidedID;
	}
	
	@Override
	public void  clear()
	{
		cleanup();
		super.clear();
	}
	
	@Override
	public boolean  compareTo(TElSAMLID other)
	{
		// True only when other is a name-ID element and all five value fields compare equal. The
		// element name and the loaded XML element are not compared, and any other TElSAMLID
		// subtype gives false.
		boolean  result;
		result = false;
		if (other instanceof TElSAMLNameIDElement)
		{
			result = ((ArrayHelper.compare(FValue, ((TElSAMLNameIDElement)other).FValue) == 0) && (ArrayHelper.compare(FNameQualifier, ((TElSAMLNameIDElement)other).FNameQualifier) == 0) && (ArrayHelper.compare(FSPNameQualifier, ((TElSAMLNameIDElement)other).FSPNameQualifier) == 0) && (ArrayHelper.compare(FFormat, ((TElSAMLNameIDElement)other).FFormat) == 0) && (ArrayHelper.compare(FSPProvidedID, ((TElSAMLNameIDElement)other).FSPProvidedID) == 0));
		}
		return result;
	}
	
	public String getFormat()
	{
		return FFormat;
	}
	
	public String getNameQualifier()
	{
		return FNameQualifier;
	}
	
	public String getSPNameQualifier()
	{
		return FSPNameQualifier;
	}
	
	public String getSPProvidedID()
	{
		return FSPProvidedID;
	}
	
	public String getValue()
	{
		return FValue;
	}
	
	@Override
	public void  loadFromXML(TElXMLDOMElement _Element)
	{
		// Tracing runs before validation and is skipped for a null element, so the null check
		// below still raises 725003.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (_Element != null))
		{
			String[] tempVar = new String[1];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = "";
			ArrayHelper.concatTo(tempVar, "Element: ", _Element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "LoadFromXML", tempVar[0]);
		}
		TElXMLDOMNode nd;
		if (_Element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Checked before clear(), so a rejected element leaves the current values untouched.
		if (ArrayHelper.compare(_Element.getLocalName(), FElementName) != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Resetting first stops attributes missing from this element from keeping values from an
		// earlier load.
		clear();
		FXMLElement = _Element;
		nd = _Element.getAttributes().getNamedItem("NameQualifier");
		if (nd != null)
		{
			FNameQualifier = ((TElXMLDOMAttr)nd).getValue();
		}
		nd = _Element.getAttributes().getNamedItem("SPNameQualifier");
		if (nd != null)
		{
			FSPNameQualifier = ((TElXMLDOMAttr)nd).getValue();
		}
		// An absent Format falls back to the unspecified URN, unlike the other attributes. For
		// example, <NameID>alice</NameID> loads with Format set to that URN, and saveToXML then
		// writes it back as an explicit Format attribute.
		nd = _Element.getAttributes().getNamedItem("Format");
		if (nd != null)
		{
			FFormat = ((TElXMLDOMAttr)nd).getValue();
		}
		else
		{
			FFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
		}
		nd = _Element.getAttributes().getNamedItem("SPProvidedID");
		if (nd != null)
		{
			FSPProvidedID = ((TElXMLDOMAttr)nd).getValue();
		}
		FValue = _Element.getTextContent();
	}
	
	@Override
	public TElXMLDOMElement  saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement  result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Doc != null))
		{
			String[] tempVar = new String[1];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = "";
			ArrayHelper.concatTo(tempVar, "Document: ", Doc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "SaveToXML", tempVar[0]);
		}
		// The namespace is fixed to SAML 2.0 assertion, and only the local name comes from
		// FElementName.
		result = SBXMLSAMLCore.createElementNS(Doc, "urn:oasis:names:tc:SAML:2.0:assertion", FElementName);
		// Each optional attribute is written only when its field differs from the empty string, so
		// an attribute that was never set is omitted.
		if (ArrayHelper.compare(FNameQualifier, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("NameQualifier", FNameQualifier);
		}
		if (ArrayHelper.compare(FSPNameQualifier, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("SPNameQualifier", FSPNameQualifier);
		}
		if (ArrayHelper.compare(FFormat, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("Format", FFormat);
		}
		if (ArrayHelper.compare(FSPProvidedID, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("SPProvidedID", FSPProvidedID);
		}
		// The value is written as text even when it is empty.
		result.setTextContent(FValue);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] tempVar = new String[1];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = "";
			ArrayHelper.concatTo(tempVar, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "SaveToXML", tempVar[0]);
		}
		return result;
	}
	
	/**
	 * The setters store the string as given with no checks; an empty string makes saveToXML omit
	 * that attribute.
	 */
	public void setFormat(String Value)
	{
		FFormat = Value;
	}
	
	public void setNameQualifier(String Value)
	{
		FNameQualifier = Value;
	}
	
	public void setSPNameQualifier(String Value)
	{
		FSPNameQualifier = Value;
	}
	
	public void setSPProvidedID(String Value)
	{
		FSPProvidedID = Value;
	}
	
	public void setValue(String Value)
	{
		FValue = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
