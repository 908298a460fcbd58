/*
 * Models a SAML 2.0 ManageNameIDRequest, which carries a subject identifier plus a new plain
 * identifier, a new encrypted identifier, or a termination marker. loadFromXML takes the
 * identifier from NameID or EncryptedID and requires one of the three follow-up elements. It reads
 * only the first of them found, in the order NewID, NewEncryptedID, Terminate. saveToXML appends
 * the identifier and then each follow-up value that is set. clear and Destroy share cleanup, which
 * releases the base FID together with this class's own fields.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLManageNameIDRequestElement extends TElSAMLRequestAbstractType 
{
	
	static 
	{
		 fpc_init_typed_consts_helper();
	}

	
	/**
	 * Either a NameID or an EncryptedID object after loading; unlike the logout request, BaseID is
	 * not looked for here.
	 */
	protected TElSAMLID FNameID;
	/**
	 * An empty string marks NewID as absent, both in the final check of loadFromXML and in
	 * saveToXML.
	 */
	protected String FNewID;
	protected TElSAMLEncryptedElement FNewEncryptedID;
	protected TElSAMLElement FTerminate;
	
	@Override 
	public void loadFromXML(TElXMLDOMElement Value) 
	{
		TElXMLDOMElement elem;
		super.loadFromXML(Value);

		
		// NameID is tried before EncryptedID, so when both are present the plain NameID is used.
		elem = SBXMLSAMLCore.samlFindChildElement(Value, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (elem == null) 
		{
			elem = SBXMLSAMLCore.samlFindChildElement(Value, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
            if (elem != null)
            {
            	FNameID = new TElSAMLEncryptedIDElement();
                FNameID.loadFromXML(elem);
            }
		} 
        else
        {
        	FNameID = new TElSAMLNameIDElement();
            FNameID.loadFromXML(elem);
        }
		
        if (FNameID == null)
        {
			throw new EElSAMLError(725009,"Invalid XML element.: NameID element not found");
        }
		// NewID, NewEncryptedID and Terminate are looked up in the protocol namespace, not the
		// assertion namespace used for the identifier.
		elem = SBXMLSAMLCore.samlFindChildElement(Value, "NewID", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (elem != null)      
            FNewID = elem.getTextContent();
          
		// elem doubles as a "found" flag, so each later lookup runs only if the earlier ones
		// failed; a request with both NewID and Terminate loads only FNewID.
		if (elem == null) 
		{
			elem = SBXMLSAMLCore.samlFindChildElement(Value, "NewEncryptedID", "urn:oasis:names:tc:SAML:2.0:protocol");
            if (elem != null)
            {
            	FNewEncryptedID = new TElSAMLEncryptedElement();              	
                FNewEncryptedID.loadFromXML(elem);
            }
                 
		}
		if (elem == null)
		{
			elem = SBXMLSAMLCore.samlFindChildElement(Value, "Terminate", "urn:oasis:names:tc:SAML:2.0:protocol");
			if (elem != null)
			{
				FTerminate = new TElSAMLElement();
				FTerminate.loadFromXML(elem);
			}
		}
    	// Loading fails with error 725009 unless one of the three follow-up values was found.
    	if ((FNewID).equals(SBStrUtils.EmptyString) && FNewEncryptedID == null && FTerminate == null)
    	{
            throw new EElSAMLError(725009, "Invalid XML element.: Neither of NewID, NewEncryptedID, or Terminate elements were found");
    	}        
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) 
	{
		TElXMLDOMElement result;
		TElXMLDOMElement elem;
		result = super.saveToXML(Document, Formatter);
		// The identifier is appended first, then each follow-up value in turn; saveToXML itself
		// does not limit them to one.
		result.appendChild(FNameID.saveToXML(Document, Formatter));
		
		if (!(FNewID).equals(SBStrUtils.EmptyString))
		{
			elem = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "NewID", FCustomPrefix);
	        elem.setTextContent(FNewID);
			result.appendChild(elem);
		}
		
		if (FNewEncryptedID != null)		
			result.appendChild(FNewEncryptedID.saveToXML(Document, Formatter));
		
		if (FTerminate != null)		
			result.appendChild(FTerminate.saveToXML(Document, Formatter));
		
        	// Runs after every child is appended, so the hook sees the finished element.
        	doAfterSave(Document, result);	
		
		
		TElDumper _dmp = SBDumper.Dumper;
		// Tracing runs only when a dumper exists and its level ordinal is non-zero.
		if ((_dmp != null) && (_dmp.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", 
					"SBXMLSAMLProtocol", "TElSAMLManageNameIDRequestElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
		
	}
	
    public TElSAMLManageNameIDRequestElement() 
    { 
    	super();
    	FElementName = "ManageNameIDRequest"; 
    	// Starting with an empty NewID means a fresh request writes no NewID element.
    	FNewID = SBStrUtils.EmptyString;
    }

    private void cleanup() 
    {
        String[] __str0 = new String[1];
        ArrayHelper.initArray(__str0, 0);
        // The base FID goes through the same string-release slot pattern as FNewID, so clear also
        // resets the request identifier.
        __str0[0] = FID;
        SBUtils.releaseString(__str0);
        FID = __str0[0];
		// The array slot lets freeAndNil replace the reference, and the field is read back from
		// it.
		Object[] __obj0 = {FNewEncryptedID};
		SBUtils.freeAndNil(__obj0);
		FNewEncryptedID = (TElSAMLEncryptedElement)__obj0[0];
		Object[] __obj1 = {FTerminate};
		SBUtils.freeAndNil(__obj1);
		FTerminate = (TElSAMLElement)__obj1[0];
        String[] __str1 = new String[1];
        ArrayHelper.initArray(__str1, 0);
        __str1[0] = FNewID;
        SBUtils.releaseString(__str1);
        FNewID = __str1[0];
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
	
	public TElSAMLID getNameID() 
	{
		return FNameID;
	}
	
	public TElSAMLEncryptedElement getNewEncryptedID() 
	{
		return FNewEncryptedID;
	}
	
	public String getNewID() 
	{
		return FNewID;
	}
	
	public TElSAMLElement getTerminate() 
	{
		return FTerminate;
	}
	
	public void setNameID(TElSAMLID value) 
	{
		FNameID = value;
	}
	
	public void setNewEncryptedID(TElSAMLEncryptedElement value) 
	{
		FNewEncryptedID = value;
	}
	
	public void setNewID(String value) 
	{
		FNewID = value;
	}
	
	public void setTerminate(TElSAMLElement value) 
	{
		FTerminate = value;
	}
}
