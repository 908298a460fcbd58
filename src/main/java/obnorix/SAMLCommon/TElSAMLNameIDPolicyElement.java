/*
 * Holds the NameIDPolicy settings of a SAML 2.0 request, which are the requested Format,
 * SPNameQualifier and AllowCreate, and reads or writes them as a NameIDPolicy element in the
 * protocol namespace. FUseAllowCreate records whether AllowCreate is present. loadFromXML sets it
 * only when the attribute exists, and saveToXML writes AllowCreate only when it is true.
 * cleanup(), used by clear() and Destroy(), empties the strings and drops that flag.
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

public class TElSAMLNameIDPolicyElement extends TElSAMLElement {
	
	protected String FFormat;
	protected String FSPNameQualifier;
	/**
	 * Meaningful only while FUseAllowCreate is true; cleanup() leaves it unchanged, so an old
	 * value can stay behind a false flag.
	 */
	protected boolean FAllowCreate;
	protected boolean FUseAllowCreate;

	
	private final void cleanup()
	{
		String[] tempVar0 = new String[1];
		ArrayHelper.initArray(tempVar0, 0);
		tempVar0[0] = FFormat;
		SBUtils.releaseString(tempVar0);
		FFormat = tempVar0[0];
		String[] tempVar1 = new String[1];
		ArrayHelper.initArray(tempVar1, 0);
		tempVar1[0] = FSPNameQualifier;
		SBUtils.releaseString(tempVar1);
		FSPNameQualifier = tempVar1[0];
		// Clearing the flag is enough to keep AllowCreate from being written, so FAllowCreate
		// itself is not reset.
		FUseAllowCreate = false;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElSAMLNameIDPolicyElement()
	{
		super();
		String tempVar1 = SBStrUtils.EmptyString;
		FFormat = tempVar1;
		FSPNameQualifier = tempVar1;
		FUseAllowCreate = false;
	}
	
	@Override
	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}
	
	@Override
	public void  clear()
	{
		cleanup();
		super.clear();
	}
	
	public boolean getAllowCreate()
	{
		return FAllowCreate;
	}
	
	public String getFormat()
	{
		return FFormat;
	}
	
	public String getSPNameQualifier()
	{
		return FSPNameQualifier;
	}
	
	public boolean getUseAllowCreate()
	{
		return FUseAllowCreate;
	}
	
	@Override
	public void  loadFromXML(TElXMLDOMElement _Element)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (_Element != null))
		{
			String[] tempVar = new String[1];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = "";
			ArrayHelper.concatTo(tempVar, "Element: ", _Element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "LoadFromXML", tempVar[0]);
		}
		TElXMLDOMNode nd;
		String s;
		if (_Element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Unlike the name-ID element, the expected name here is the fixed literal "NameIDPolicy".
		if (ArrayHelper.compare(_Element.getLocalName(), "NameIDPolicy") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Runs after validation, so a rejected element keeps the previous settings. Absent
		// attributes then stay as cleanup() left them, and Format gets no default here.
		clear();
		FXMLElement = _Element;
		nd = _Element.getAttributes().getNamedItem("Format");
		if (nd != null)
		{
			FFormat = ((TElXMLDOMAttr)nd).getValue();
		}
		nd = _Element.getAttributes().getNamedItem("SPNameQualifier");
		if (nd != null)
		{
			FSPNameQualifier = ((TElXMLDOMAttr)nd).getValue();
		}
		// The flag is set by the attribute's presence, not its value. For example,
		// AllowCreate="false" gives FAllowCreate false with FUseAllowCreate true, so the attribute
		// is written back on save.
		nd = _Element.getAttributes().getNamedItem("AllowCreate");
		if (nd != null)
		{
			s = ((TElXMLDOMAttr)nd).getValue();
			FAllowCreate = SBXMLSAMLCore.xmlStrToBool(s);
			FUseAllowCreate = true;
		}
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
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "SaveToXML", tempVar[0]);
		}
		result = SBXMLSAMLCore.createElementNS(Doc, "urn:oasis:names:tc:SAML:2.0:protocol", "NameIDPolicy");
		// getFormat() returns FFormat, so this is the same empty-string test used for
		// SPNameQualifier.
		if (ArrayHelper.compare(getFormat(), SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("Format", FFormat);
		}
		if (ArrayHelper.compare(FSPNameQualifier, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("SPNameQualifier", FSPNameQualifier);
		}
		// Example: setAllowCreate(true) alone writes nothing. setUseAllowCreate(true) is also
		// needed before AllowCreate appears, encoded by boolToXMLStr.
		if (FUseAllowCreate)
		{
			result.setAttribute("AllowCreate", SBXMLSAMLCore.boolToXMLStr(FAllowCreate));
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			String[] tempVar = new String[1];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = "";
			ArrayHelper.concatTo(tempVar, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "SaveToXML", tempVar[0]);
		}
		return result;
	}
	
	/**
	 * Does not set FUseAllowCreate, so on its own this has no effect on saveToXML.
	 */
	public void setAllowCreate(boolean Value)
	{
		FAllowCreate = Value;
	}
	
	public void setFormat(String Value)
	{
		FFormat = Value;
	}
	
	public void setSPNameQualifier(String Value)
	{
		FSPNameQualifier = Value;
	}
	
	/**
	 * Controls only whether AllowCreate is written; FAllowCreate keeps its value either way.
	 */
	public void setUseAllowCreate(boolean Value)
	{
		FUseAllowCreate = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
