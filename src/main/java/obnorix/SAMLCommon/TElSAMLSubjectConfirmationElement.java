/*
 * Holds a SAML 2.0 SubjectConfirmation element: a required Method string, an optional subject
 * identifier and an optional SubjectConfirmationData child. loadFromXML validates the element,
 * clears earlier state and reads Method. It then takes the first identifier it finds among BaseID,
 * NameID and EncryptedID, and loads any data child into a new
 * TElSAMLSubjectConfirmationDataElement. saveToXML writes Method, then the identifier and the
 * data, each built by that object's own saveToXML. clear and Destroy pass the identifier and data
 * objects to freeAndNil, including objects that were handed in through the setters.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLSubjectConfirmationElement extends obnorix.SAMLCommon.TElSAMLElement
{

	/**
	 * Set to an instance of TElSAMLBaseIDElement, TElSAMLNameIDElement or
	 * TElSAMLEncryptedIDElement by loadFromXML, or null when none was found.
	 */
	protected TElSAMLID FID;

	protected String FMethod;

	protected TElSAMLSubjectConfirmationDataElement FSubjectConfirmationData;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Shared by clear and Destroy. It passes the data and identifier objects to freeAndNil through
	 * one-slot holders and writes the returned references back. It then resets Method through
	 * releaseString.
	 */
	private final void cleanup()
	{
		Object[] dataHolder = {FSubjectConfirmationData};
		SBUtils.freeAndNil(dataHolder);
		FSubjectConfirmationData = (TElSAMLSubjectConfirmationDataElement) dataHolder[0];

		Object[] idHolder = {FID};
		SBUtils.freeAndNil(idHolder);
		FID = (TElSAMLID) idHolder[0];

		String[] methodHolder = {null};
		ArrayHelper.initString(methodHolder, 0);
		methodHolder[0] = FMethod;
		SBUtils.releaseString(methodHolder);
		FMethod = methodHolder[0];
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
		cleanup();
		super.clear();
	}

	public TElSAMLID getID()
	{
		TElSAMLID result = null;
		result = FID;
		return result;
	}

	public TElSAMLSubjectConfirmationDataElement getSubjectConfirmationData()
	{
		TElSAMLSubjectConfirmationDataElement result = null;
		result = FSubjectConfirmationData;
		return result;
	}

	public String get_Method()
	{
		String result = "";
		result = FMethod;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMElement el = null;
		TElXMLDOMAttr attr = null;

		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Uses the same codes as the data element: 725003 for null and 725009 for a wrong local
		// name. Only the local name is compared.
		if (ArrayHelper.compareStrings(element.getLocalName(), "SubjectConfirmation") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Clearing before anything is read drops the previous identifier and data objects, so a
		// failed load still leaves them released.
		clear();
		FXMLElement = element;
		final String methodAttrName = "Method";
		attr = (TElXMLDOMAttr) (element.getAttributes().getNamedItem(methodAttrName));
		// A missing Method throws after clear has run, so the object is left without an identifier
		// or data.
		if (attr == null)
		{
			throw new EElSAMLError("Missing required attribute");
		}
		FMethod = attr.getValue();
		// the identifier is one of BaseID, NameID or EncryptedID, checked in that order
		el = SBXMLSAMLCore.samlFindChildElement(element, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
		// The lookup stops at the first match. For example, an element holding both NameID and
		// EncryptedID yields a NameID identifier. If none of the three is present, FID stays null.
		if (el == null)
		{
			el = SBXMLSAMLCore.samlFindChildElement(element, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
			if (el == null)
			{
				el = SBXMLSAMLCore.samlFindChildElement(element, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
				if (el != null)
				{
					TElSAMLEncryptedIDElement encryptedID = new TElSAMLEncryptedIDElement();
					FID = encryptedID;
					FID.loadFromXML(el);
				}
			}
			else
			{
				TElSAMLNameIDElement nameID = new TElSAMLNameIDElement();
				FID = nameID;
				FID.loadFromXML(el);
			}
		}
		else
		{
			TElSAMLBaseIDElement baseID = new TElSAMLBaseIDElement();
			FID = baseID;
			FID.loadFromXML(el);
		}
		// The data child is optional; without it FSubjectConfirmationData stays null, and
		// saveToXML omits it.
		el = SBXMLSAMLCore.samlFindChildElement(element, "SubjectConfirmationData", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (el != null)
		{
			FSubjectConfirmationData = new TElSAMLSubjectConfirmationDataElement();
			FSubjectConfirmationData.loadFromXML(el);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;

		// Tracing happens only when a dumper is set at a non-zero level and the document is
		// non-null. It logs "Document: " plus the document's inner XML.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
		{
			final String prefix = "Document: ";
			final String innerXml = document.getInnerXML();
			final String empty = "";

			final TElDumper dumper = SBDumper.Dumper;
			final TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlTrace;
			final String groupName = "SAMLCommon";
			final String unitName = "SBXMLSAMLCore";
			final String className = "TElSAMLSubjectConfirmationElement";
			final String methodName = "SaveToXML";

			String[] message = {null};
			ArrayHelper.initString(message, 0);
			message[0] = empty;
			ArrayHelper.concatStrings(message, prefix, innerXml);
			dumper.writeString(level, groupName, unitName, className, methodName, message[0]);
		}

		final String assertionNamespace = "urn:oasis:names:tc:SAML:2.0:assertion";
		final String elementName = "SubjectConfirmation";
		result = SBXMLSAMLCore.createElementNS(document, assertionNamespace, elementName);
		final String methodAttrName = "Method";
		final String methodValue = FMethod;
		// Method is written on every call, whatever value FMethod holds.
		result.setAttribute(methodAttrName, methodValue);
		// Children are appended with the identifier first and the data second, and each is skipped
		// when null.
		if (FID != null)
		{
			result.appendChild(FID.saveToXML(document, formatter));
		}
		if (FSubjectConfirmationData != null)
		{
			result.appendChild(FSubjectConfirmationData.saveToXML(document, formatter));
		}

		// Logs "Result: " plus the inner XML of the built element.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			final String prefix = "Result: ";
			final String innerXml = result.getInnerXML();
			final String empty = "";

			final TElDumper dumper = SBDumper.Dumper;
			final TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlTrace;
			final String groupName = "SAMLCommon";
			final String unitName = "SBXMLSAMLCore";
			final String className = "TElSAMLSubjectConfirmationElement";
			final String methodName = "SaveToXML";

			String[] message = {null};
			ArrayHelper.initString(message, 0);
			message[0] = empty;
			ArrayHelper.concatStrings(message, prefix, innerXml);
			dumper.writeString(level, groupName, unitName, className, methodName, message[0]);
		}

		return result;
	}

	/**
	 * The setters only replace references. Whatever object is stored here is what cleanup later
	 * passes to freeAndNil.
	 */
	public void setID(TElSAMLID value)
	{
		FID = value;
	}

	public void setSubjectConfirmationData(TElSAMLSubjectConfirmationDataElement value)
	{
		FSubjectConfirmationData = value;
	}

	public void set_Method(String value)
	{
		FMethod = value;
	}

}
