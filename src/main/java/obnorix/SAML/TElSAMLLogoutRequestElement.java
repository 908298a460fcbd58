/*
 * Models a SAML 2.0 LogoutRequest, adding to the common request data a subject identifier, a list
 * of session indexes, an optional reason and an optional not-on-or-after time. loadFromXML reads
 * the Reason and NotOnOrAfter attributes. It then picks the identifier by trying BaseID, then
 * NameID, then EncryptedID, and collects every samlp:SessionIndex child. saveToXML writes these
 * back onto the element built by the base class, with the identifier before the session indexes.
 * clear and Destroy both reset the fields through cleanup, and Destroy also frees the session
 * index list.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLLogoutRequestElement extends TElSAMLRequestAbstractType 
{
	
	static 
	{
		 fpc_init_typed_consts_helper();
	}

	
	/**
	 * Subject identifier; after loading it is a BaseID, NameID or EncryptedID object, depending on
	 * which child was found, and saveToXML skips it when null.
	 */
	protected TElSAMLID FNameID;
	/**
	 * Created with the object and only emptied by cleanup, so it stays usable after clear; it is
	 * freed only in Destroy.
	 */
	protected TElStringList FSessionIndexes = new TElStringList();
	/**
	 * An empty string marks the reason as absent, so no Reason attribute is written.
	 */
	protected String FReason;
	/**
	 * The empty date-time from SBDateUtils marks the value as unset, and saveToXML omits
	 * NotOnOrAfter while it equals that value.
	 */
	protected java.util.Date FNotOnOrAfter;
	
	@Override 
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) 
	{
		TElXMLDOMElement result; 
		// The base class builds the LogoutRequest element with the common request content; the
		// attributes and children below are added to it.
		result = super.saveToXML(Document, Formatter);
		if (!(FReason).equals(SBStrUtils.EmptyString))		
			result.setAttribute("Reason", FReason);		
    	if (!(SBDateUtils.dateTimeEquals(FNotOnOrAfter, SBDateUtils.emptyDateTime())))
    	{
    		result.setAttribute("NotOnOrAfter", SBXMLSAMLCore.dateTimeToString(FNotOnOrAfter));		
    	}
    	if (FNameID != null)	
    		result.appendChild(FNameID.saveToXML(Document, Formatter));		
		
    	
    	TElXMLDOMElement elem;
    	for(int i = 0; i < FSessionIndexes.getCount(); i++)
    	{
    		// Each index gets its own protocol-namespace element using the element's custom
    		// prefix, so indexes "a" and "b" give two SessionIndex children in list order.
    		elem = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "SessionIndex", FCustomPrefix);
    		elem.setTextContent(FSessionIndexes.getString(i));
    		result.appendChild(elem);
    	}		
		// Runs only after all children are appended, so the hook sees the complete element.
		doAfterSave(Document, result);
		TElDumper _dmp = SBDumper.Dumper;
		// Tracing happens only when a dumper is installed and its level ordinal is non-zero; only
		// then is the inner XML built.
		if ((_dmp != null) && (_dmp.getLevel().fpcOrdinal() != 0) && (result != null))		
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLLogoutRequestElement", "SaveToXML", "Result: " + result.getInnerXML());
    	return result;
	}
	
    public TElSAMLLogoutRequestElement() 
    { 
    	super();
    	FElementName = "LogoutRequest";
    	// These defaults match the "unset" checks in saveToXML, so a new request writes neither
    	// attribute.
    	FReason = SBStrUtils.EmptyString;
    	FNotOnOrAfter = SBDateUtils.emptyDateTime();
    }

    private void cleanup() 
    {
        // The one-element array lets the helper replace the reference, and the field is read back
        // from the slot afterwards.
        Object[] __obj0 = {FNameID};
        SBUtils.freeAndNil(__obj0);
        FNameID = (TElSAMLID)__obj0[0];
        String[] __str0 = new String[1];
        ArrayHelper.initArray(__str0, 0);
        __str0[0] = FReason;
        SBUtils.releaseString(__str0);
        FReason = __str0[0];
        // Restoring the unset date makes a later save omit NotOnOrAfter again.
        FNotOnOrAfter = SBDateUtils.emptyDateTime();
        FSessionIndexes.clear();
	}	

    public static void fpc_init_typed_consts_helper()
    {
    }

	@Override
	public void Destroy() 
	{
		cleanup();
		// The list is freed here rather than in cleanup because clear must leave it in place for
		// reuse.
		Object[] __obj0 = {FSessionIndexes};
		SBUtils.freeAndNil(__obj0);
		FSessionIndexes = (TElStringList)__obj0[0];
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
	
	public java.util.Date getNotOnOrAfter() 
	{
		return FNotOnOrAfter;
	}
	
	public String getReason() 
	{
		return FReason;
	}
	
	public TElStringList getSessionIndexes() 
	{
		return FSessionIndexes;
	}
	
	@Override 
	public void loadFromXML(TElXMLDOMElement Value) 
	{
		TElXMLNodeSet elems = null;
		TElXMLNamespaceMap nsMap = null;
		TElXMLDOMElement elem;
		TElXMLDOMNode attr;
		super.loadFromXML(Value);
		// Attributes only overwrite fields when present, so a missing Reason or NotOnOrAfter keeps
		// whatever value the object already held.
		attr = Value.getAttributes().getNamedItem("Reason");
		
    	if (attr != null)
    		FReason = ((TElXMLDOMAttr)attr).getValue();
    	    	
        attr = Value.getAttributes().getNamedItem("NotOnOrAfter");
        if (attr != null)
            FNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)attr).getValue());
     
        // All three lookups use the assertion namespace, and the first match wins, so a request
        // holding both BaseID and NameID loads only the BaseID.
        elem = SBXMLSAMLCore.samlFindChildElement(Value, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (elem == null)
        {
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
        }
         else 
        {
        	FNameID = new TElSAMLBaseIDElement();
            FNameID.loadFromXML(elem);
        }
        
        // If none of the three identifier elements exists, loading stops with error 725009.
        if (FNameID == null)
        	throw new EElSAMLError(725009,"Invalid XML element.: NameID element not found");
        
        
        try
        {
        	// The XPath query needs the samlp prefix bound to the protocol namespace to match
        	// SessionIndex children.
        	nsMap = new TElXMLNamespaceMap();
        	nsMap.addNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
        	elems = Value.selectNodes("samlp:SessionIndex", nsMap);
        	if (elems != null) 
	        {
	        	// Values are appended to the existing entries, so loading without a prior clear
	        	// adds to the indexes already held.
	        	for(int i = 0; i <= elems.getCount() - 1; i++)
	        		FSessionIndexes.add(((TElXMLDOMElement)elems.getNode(i)).getTextContent());
	        }
        } 
        finally
        {
        	// The finally block frees the node set and the namespace map even when the selection
        	// throws.
        	Object[] __obj0 = {elems};
        	SBUtils.freeAndNil(__obj0);
        	elems = (TElXMLNodeSet)__obj0[0];
        	Object[] __obj1 = {nsMap};
        	SBUtils.freeAndNil(__obj1);
        	nsMap = (TElXMLNamespaceMap)__obj1[0];
        }   
        	
	}
	
	public void setNameID(TElSAMLID value) 
	{
		FNameID = value;
	}
	
	public void setNotOnOrAfter(java.util.Date value) 
	{
		FNotOnOrAfter = value;
	}
	
	public void setReason(String value) 
	{
		FReason = value;
	}
}
