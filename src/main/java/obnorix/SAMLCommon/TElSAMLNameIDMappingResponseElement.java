/*
 * Represents a SAML 2.0 name-identifier mapping response. The base status-response type handles
 * the shared response content, and this class adds one identifier child. On load the identifier
 * comes from a NameID child or, when there is none, an EncryptedID child. On save it is appended
 * after the base content and before doAfterSave. cleanup() hands it to freeAndNil on clear() and
 * Destroy().
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLNameIDMappingResponseElement extends TElSAMLStatusResponseType {
	
	protected TElSAMLID FNameID;

	
	private final void cleanup()
	{
		Object[] tempVar0 = new Object[1];
		tempVar0[0] = FNameID;
		SBUtils.freeAndNil(tempVar0);
		FNameID = (TElSAMLID)tempVar0[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElSAMLNameIDMappingResponseElement()
	{
		super();
		FElementName = "NameIDMappingResponse";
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
	
	public TElSAMLID getNameID()
	{
		return FNameID;
	}
	
	@Override
	public void  loadFromXML(TElXMLDOMElement _Element)
	{
		super.loadFromXML(_Element);
		TElXMLDOMElement el;
		// NameID is preferred over EncryptedID. Unlike the mapping request, a BaseID child is not
		// looked for, so a response that carries only BaseID fails with 725009.
		el = SBXMLSAMLCore.samlFindChildElement(_Element, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (el == null)
		{
			el = SBXMLSAMLCore.samlFindChildElement(_Element, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
			if (el != null)
			{
				FNameID = new TElSAMLEncryptedIDElement();
				FNameID.loadFromXML(el);
			}
		}
		else
		{
			FNameID = new TElSAMLNameIDElement();
			FNameID.loadFromXML(el);
		}
		if (FNameID == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
	}
	
	@Override
	public TElXMLDOMElement  saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement  result;
		result = super.saveToXML(Doc, Formatter);
		// FNameID must be set before saving, because a null value throws NullPointerException
		// here.
		result.appendChild(FNameID.saveToXML(Doc, Formatter));
		doAfterSave(Doc, result);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] tempVar = new String[1];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = "";
			ArrayHelper.concatTo(tempVar, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDMappingResponseElement", "SaveToXML", tempVar[0]);
		}
		return result;
	}
	
	/**
	 * Stored by reference; clear() and Destroy() later hand it to freeAndNil.
	 */
	public void setNameID(TElSAMLID Value)
	{
		FNameID = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
