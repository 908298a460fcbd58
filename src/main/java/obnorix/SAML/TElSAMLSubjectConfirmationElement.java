/*
 * Represents a SAML SubjectConfirmation element made of a confirmation method, an optional
 * identifier and optional SubjectConfirmationData. loadFromXML clears the held objects and reads
 * the method from the SAML 2.0 Method attribute or, failing that, from a SAML 1.0
 * ConfirmationMethod child. It then builds the identifier and data children by delegating to their
 * own loadFromXML. saveToXML always emits a SAML 2.0 element, passes its prefix down to the
 * children and appends their output. cleanup frees both child objects and is shared by clear and
 * Destroy.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLSubjectConfirmationElement extends TElSAMLElement 
{
	/**
	 * Holds whichever identifier subclass the parser found: TElSAMLBaseIDElement,
	 * TElSAMLNameIDElement or TElSAMLEncryptedIDElement.
	 */
	protected TElSAMLID FID;
	protected String FMethod;
	protected TElSAMLSubjectConfirmationDataElement FSubjectConfirmationData;

	public TElSAMLSubjectConfirmationElement(){
		super();
	}
	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		if (AElement == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (AElement.getLocalName().equals("SubjectConfirmation") == false)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		clear();
		FXMLElement = AElement;

		TElXMLDOMNode attrNode = AElement.getAttributes().getNamedItem("Method");
		// A missing Method attribute falls back to the text of the SAML 1.0 ConfirmationMethod
		// child; if neither exists, loading fails with an EElSAMLError.
		if (attrNode == null)
		{
			//		SAML1
			TElXMLDOMElement metbodElement = SBXMLSAMLCore.samlFindChildElement(AElement, "ConfirmationMethod", "urn:oasis:names:tc:SAML:1.0:assertion");
			if (metbodElement != null)
			{
				FMethod = metbodElement.innerText("");
			}
			else
			{
				throw new EElSAMLError("Missing required attribute");
			}
		}
		else
		{
			FMethod = ((TElXMLDOMAttr)attrNode).getValue();
		}

		// Identifier children are tried in the order BaseID, NameID, EncryptedID, and the first
		// one found wins; when none exists, FID stays null after clear.
		TElXMLDOMElement idElement = SBXMLSAMLCore.samlFindChildElement(AElement, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (idElement != null)
		{
			FID = new TElSAMLBaseIDElement();
			FID.loadFromXML(idElement);
		}
		else
		{
			idElement = SBXMLSAMLCore.samlFindChildElement(AElement, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
			if (idElement != null)
			{
				FID = new TElSAMLNameIDElement();
				FID.loadFromXML(idElement);
			}
			else
			{
				idElement = SBXMLSAMLCore.samlFindChildElement(AElement, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
				if (idElement != null)
				{
					FID = new TElSAMLEncryptedIDElement();
					FID.loadFromXML(idElement);
				}
			}
		}

		// The data child is optional; when it is absent FSubjectConfirmationData stays null and
		// saveToXML writes nothing for it.
		idElement = SBXMLSAMLCore.samlFindChildElement(AElement, "SubjectConfirmationData", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (idElement != null)
		{
			FSubjectConfirmationData = new TElSAMLSubjectConfirmationDataElement();
			FSubjectConfirmationData.loadFromXML(idElement);
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (ADocument != null))
		{
			String[] message = new String[1];
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("Document: ", ADocument.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectConfirmationElement", "SaveToXML",
					message[0]);
		}

		TElXMLDOMElement tmpRootNode = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmation", FCustomPrefix);
		// Method is always written in SAML 2.0 form, even when it was loaded from a SAML 1.0
		// ConfirmationMethod child.
		tmpRootNode.setAttribute("Method", FMethod);
		if (FID != null)
		{
			// Setting the child's prefix before saving gives the nested element the same prefix as
			// its parent.
			FID.setCustomPrefix(FCustomPrefix);
			tmpRootNode.appendChild(FID.saveToXML(ADocument, AFormatter));
		}
		if (FSubjectConfirmationData != null)
		{
			FSubjectConfirmationData.setCustomPrefix(FCustomPrefix);
			tmpRootNode.appendChild(FSubjectConfirmationData.saveToXML(ADocument, AFormatter));
		}
		TElDumper resultDumper = SBDumper.Dumper;
		if ((resultDumper != null) && (resultDumper.getLevel().fpcOrdinal() != 0))
		{
			String[] message = new String[1];
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("Result: ", tmpRootNode.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectConfirmationElement", "SaveToXML",
					message[0]);
		}
		return tmpRootNode;
	}

	/**
	 * Each child is passed to freeAndNil in a one-element array and the field is reassigned from
	 * it; the method string goes through releaseString the same way.
	 */
	private void cleanup()
	{
		Object[] dataRef = {FSubjectConfirmationData};
		SBUtils.freeAndNil(dataRef);
		FSubjectConfirmationData = (TElSAMLSubjectConfirmationDataElement)dataRef[0];
		Object[] idRef = {FID};
		SBUtils.freeAndNil(idRef);
		FID = (TElSAMLID)idRef[0];
		String[] methodRef = new String[1];
		ArrayHelper.initStringArray(methodRef, 0);
		methodRef[0] = FMethod;
		SBUtils.releaseString(methodRef);
		FMethod = methodRef[0];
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
		// Because loadFromXML calls clear first, the children from an earlier load are freed
		// before new ones are built.
		cleanup();
		super.clear();
	}

	public TElSAMLID getID() 
	{
		return FID;
	}

	public TElSAMLSubjectConfirmationDataElement getSubjectConfirmationData() 
	{
		return FSubjectConfirmationData;
	}

	public String get_Method() 
	{
		return FMethod;
	}
	
	/**
	 * Replaces the held reference only; whatever is held here when clear or Destroy runs is the
	 * object that cleanup frees.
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
	
	/**
	 * Has an empty body; the static block below runs it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		
		
	}
	
	static {
		fpc_init_typed_consts_helper();
		
	}
}
