/*
 * Models a SAML 2.0 metadata AffiliationDescriptor: an owner ID, an optional ID, validity and
 * cache attributes, an optional XML signature, extension elements, one or more affiliate member
 * IDs and key descriptors. loadFromXML resets all state through clear and verifies any embedded
 * signature through the handler when it is a signature handler. It then reads the attributes and
 * child elements, rejecting a missing owner ID or an empty member list. saveToXML rebuilds the
 * element from the same fields and, when the signed flag is set, passes the finished element to
 * the handler's protect. cleanup is shared by clear and Destroy and releases every owned child.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLSignature;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAffiliationDescriptorElement extends TElSAMLElement 
{
	/**
	 * Set when a Signature child is loaded or through setSigned; saveToXML calls protect only
	 * while it is true.
	 */
	protected boolean FSigned;
    protected String FAffiliationOwnerID;
    /**
     * Chained initialization: both the ID and the owner ID start as the empty string.
     */
    protected String FID = FAffiliationOwnerID = SBStrUtils.EmptyString;
    /**
     * The empty date acts as an unset marker; saveToXML writes validUntil only when the value
     * differs from it.
     */
    protected java.util.Date FValidUntil = SBDateUtils.emptyDateTime();
    protected String FCacheDuration = SBStrUtils.EmptyString;
    /**
     * Created only when a loaded node carries a Signature child; cleanup frees it.
     */
    protected TElXMLSignature FSignature = null;
    /**
     * Foreign-namespace extension children, each parsed as a generic TElSAMLElement and owned by
     * this element.
     */
    protected ArrayList/*of TElSAMLElement*/ FExtensions = new ArrayList();
    /**
     * Member entity IDs; load rejects a descriptor with none, and save refuses to write one.
     */
    protected TElStringList FAffiliateMembers = new TElStringList();
    protected ArrayList/*of TElSAMLKeyDescriptorElement*/ FKeyDescriptors = new ArrayList();
    
	@Override
	public void loadFromXML(TElXMLDOMElement node)
	{
		// Trace only with an installed dumper at a nonzero level and a non-null node, so the null
		// check below still raises its error.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && node != null)
		        SBDumper.Dumper.writeString((TSBDumperDetailLevel) TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAffiliationDescriptorElement", "LoadFromXML", "Element: " + node.getInnerXML());

        if (node == null)
        	throw new EElSAMLError(725003, "No XML element available.");

        if (!node.getLocalName().equals("AffiliationDescriptor"))
        	throw new EElSAMLError(725009, "Invalid XML element.");

        // Reset first, so a reload drops the previous signature, extensions, members and key
        // descriptors.
        clear();
		
		FXMLElement = node;

		TElXMLDOMElement element = SBXMLSAMLCore.samlFindChildElement(node, "Signature", "http://www.w3.org/2000/09/xmldsig#");
        if (element != null) {        	
        	FSigned = true;
        	FSignature = new TElXMLSignature();
        	FSignature.loadFromXML(element);        	
        	
        	// The signature is verified only when the handler is a signature handler; with any
        	// other handler or none, it is loaded but not checked. A false result from unprotect
        	// aborts the load.
        	if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler && 
        				!((TElSAMLSignatureHandler) FHandler).unprotect(node.getOwnerDocument(), node, new TElXMLDOMElement[1])) {
        		throw new EElSAMLError("Element signature is invalid");
        	}        	
        }

        TElXMLDOMNode attr = null;

        // The owner ID is the one required attribute, and its absence aborts the load after the
        // signature step.
        attr = ((TElXMLDOMAttr) node.getAttributes().getNamedItem("affiliationOwnerID"));

        if (attr == null)
        	throw new EElSAMLError(725009, "Invalid XML element.");

        FAffiliationOwnerID = ((TElXMLDOMAttr) attr).getValue();

        attr = ((TElXMLDOMAttr) node.getAttributes().getNamedItem("validUntil"));

        // validUntil, cacheDuration and ID are optional; a missing attribute leaves the value that
        // clear() reset.
        if (attr != null)

            FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) attr).getValue());

        attr = ((TElXMLDOMAttr) node.getAttributes().getNamedItem("cacheDuration"));

        if (attr != null)

            FCacheDuration = ((TElXMLDOMAttr) attr).getValue();

        attr = ((TElXMLDOMAttr) node.getAttributes().getNamedItem("ID"));

        if (attr != null)

            FID = ((TElXMLDOMAttr) attr).getValue();

        element = SBXMLSAMLCore.samlFindChildElement(node, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");

        if (element != null) {

            for(TElXMLDOMNode subNode = element.getFirstChild(); !(subNode == null); subNode = subNode.getNextSibling()) {

                // Extensions may carry only foreign-namespace content, so metadata-namespace
                // elements and non-element nodes are skipped.
                if ((subNode instanceof TElXMLDOMElement) && (!subNode.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:metadata"))) {

                    TElSAMLElement s = new TElSAMLElement();

                    s.loadFromXML((TElXMLDOMElement) subNode);

                    FExtensions.add_2(s);

                }            
            }
        }

        // The md prefix is bound only for this query; the finally block frees the map and node set
        // even when a member check throws.
        TElXMLNamespaceMap map = new TElXMLNamespaceMap();

        TElXMLNodeSet nodeSet = null;

        try {

            int i;

            map.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

            nodeSet = node.selectNodes("md:AffiliateMember", map);

            if (!(nodeSet == null))

                for(i = 0; i <= nodeSet.getCount() - 1; ++i) {

                    // Text longer than 1024 characters fails the whole load (for example, 1025
                    // characters); null text content passes this check and is added as is.
                    if ((((TElXMLDOMElement) nodeSet.getNode(i)).getTextContent() != null) && (((TElXMLDOMElement) nodeSet.getNode(i)).getTextContent().length() > 1024))
                        throw new EElSAMLError(725009, "Invalid XML element."); // md:entityIDType values are limited to 1024 characters

                    FAffiliateMembers.add(((TElXMLDOMElement) nodeSet.getNode(i)).getTextContent());

                }
        } finally {

            {
	    		// The one-element array lets freeAndNil replace the reference, which is then
	    		// copied back into the local variable.
	    		Object[] ref0 = {nodeSet};
	    		SBUtils.freeAndNil(ref0);
	    		nodeSet = (TElXMLNodeSet) ref0[0];
	    	}

	    	{
	    		Object[] ref0 = {map};
	    		SBUtils.freeAndNil(ref0);
	    		map = (TElXMLNamespaceMap) ref0[0];
	    	}
        }

        // At least one member is required; the check runs after the node set is freed, so it also
        // covers a null node set.
        if (FAffiliateMembers.getCount() < 1)

        	throw new EElSAMLError(725009, "Invalid XML element.");

        // A fresh map is built for the key descriptor query because the first one was freed above.
        map = new TElXMLNamespaceMap();

        try {

            int i;

            map.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

            nodeSet = node.selectNodes("md:KeyDescriptor", map);

            if (!(nodeSet == null))

                for(i = 0; i <= nodeSet.getCount() - 1; ++i) {

                    // Each key descriptor parses itself; if one throws, the load stops and the
                    // finally block still frees the map and node set.
                    TElSAMLKeyDescriptorElement k = new TElSAMLKeyDescriptorElement();

                    ((TElSAMLKeyDescriptorElement) k).loadFromXML((TElXMLDOMElement) (((TElXMLDOMElement) nodeSet.getNode(i))));

                    FKeyDescriptors.add_2(k);

                }
        } finally {

        	{
	    		Object[] ref0 = {nodeSet};
	    		SBUtils.freeAndNil(ref0);
	    		nodeSet = (TElXMLNodeSet) ref0[0];
	    	}

	    	{
	    		Object[] ref0 = {map};
	    		SBUtils.freeAndNil(ref0);
	    		map = (TElXMLNamespaceMap) ref0[0];
	    	}

        }
	}
	
	private final void cleanup()
	{
	    {
	        String[] ref0 = {FAffiliationOwnerID};
	        SBUtils.releaseString(ref0);
	        FAffiliationOwnerID = ref0[0];
	    }
	    
	    {
	        String[] ref0 = {FID};
	        SBUtils.releaseString(ref0);
	        FID = ref0[0];
	    }
	    
	    FValidUntil = SBDateUtils.emptyDateTime();	    
	    
	    {
	    	String[] ref0 = {FCacheDuration};
	    	SBUtils.releaseString(ref0);
	    	FCacheDuration = ref0[0];
	    }
	    
	    {
	        Object[] ref0 = {FSignature};
	        SBUtils.freeAndNil(ref0);
	        FSignature = (TElXMLSignature) ref0[0];
	    }
	    
	    // The flag is cleared together with the signature, so a reloaded unsigned node is not
	    // protected on save.
	    FSigned = false;	    	
	    
	    SBXMLSAMLCore.freeList(FExtensions);	    
	    SBXMLSAMLCore.freeList(FKeyDescriptors);	
	    
	    FAffiliateMembers.clear();
	}    
	
	
	@Override
	public void Destroy()
	{
        // cleanup runs before the lists are freed, because it walks them to release their
        // contents.
        cleanup();
        
        {
            Object[] ref1 = {FExtensions};
            SBUtils.freeAndNil(ref1);
            FExtensions = (ArrayList) ref1[0];
        }
        
        {
            Object[] ref1 = {FAffiliateMembers};
            SBUtils.freeAndNil(ref1);
            FAffiliateMembers = (TElStringList) ref1[0];
        }
        
        {
        	Object[] ref1 = {FKeyDescriptors};
        	SBUtils.freeAndNil(ref1);
        	FKeyDescriptors = (ArrayList) ref1[0];
        }
        
        super.Destroy();        
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();		
	}
	
	/**
	 * Returns the live list, so callers can add members directly; that path skips the
	 * 1024-character check.
	 */
	public TElStringList getAffiliateMembers()
	{
		return FAffiliateMembers;
	}	
	
    // Owner of this affiliation
	
	public String getAffiliationOwnerID()
	{
		return FAffiliationOwnerID;
	}
	
	public String getCacheDuration()
	{
		return FCacheDuration;
	}
	
	public ArrayList getExtensions()
	{
		return FExtensions;
	}
	
	// Value of the element's ID attribute
	
	public String getID()
	{
		return FID;
	}
	
	public ArrayList getKeyDescriptors()
	{
		return FKeyDescriptors;
	}
	
	public TElXMLSignature getSignature()
	{
		return FSignature;
	}
	
	public boolean getSigned()
	{
		return FSigned;
	}
	
	public java.util.Date getValidUntil()
	{
		return FValidUntil;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result;
        int i;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null)
			    SBDumper.Dumper.writeString((TSBDumperDetailLevel) TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAffiliationDescriptorElement", "SaveToXML", "Document: " + Document.getInnerXML());
			

        result = (TElXMLDOMElement) SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "AffiliationDescriptor", FCustomPrefix);

        // validUntil takes precedence: cacheDuration is written only while validUntil is unset, so
        // with both set only validUntil appears.
        if (!SBDateUtils.dateTimeEquals(FValidUntil, SBDateUtils.emptyDateTime()))

          result.setAttribute("validUntil", SBXMLUtils.dateTimeToXMLString(FValidUntil));

        else if ((FCacheDuration != null) && (FCacheDuration.length() > 0))

          result.setAttribute("cacheDuration", FCacheDuration);

        // A null or empty ID is omitted, while the owner ID attribute is always written.
        if ((FID != null) && (FID.length() > 0))

          result.setAttribute("ID", FID);

        result.setAttribute("affiliationOwnerID", FAffiliationOwnerID);

        // The Extensions wrapper is emitted only when at least one extension exists.
        if (FExtensions.getCount() > 0) {

            TElXMLDOMNode el = (TElXMLDOMNode) (SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions", FCustomPrefix));

            ((TElXMLDOMElement) result).appendChild(((TElXMLDOMNode) el));

            for(i = 0; i <= FExtensions.getCount() - 1; ++i) {

                el.appendChild(((TElSAMLElement) FExtensions.getItem(i)).saveToXML(Document));

            }
        }

        // A descriptor without members cannot be saved; the error is raised before any member or
        // key descriptor is written.
        if (FAffiliateMembers.getCount() < 1)

            throw new EElSAMLError(725009, "Invalid XML element.");

        // Children follow the metadata schema order: Extensions, then each AffiliateMember, then
        // the KeyDescriptor entries.
        for(i = 0; i <= FAffiliateMembers.getCount() - 1; ++i) {

            TElXMLDOMElement el = (TElXMLDOMElement) (SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "AffiliateMember", FCustomPrefix));

            ((TElXMLDOMElement) el).setTextContent(FAffiliateMembers.getString(i));

            result.appendChild(((TElXMLDOMElement) el));

        }

        for(i = 0; i <= FKeyDescriptors.getCount() - 1; ++i) {

            result.appendChild(((TElSAMLElement) FKeyDescriptors.getItem(i)).saveToXML(Document));

        }

        // protect runs last, after every child is appended, so it works on the finished element;
        // without a signature handler the flag has no effect.
        if (FSigned)

            if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)

                ((TElSAMLSignatureHandler) FHandler).protect(Document, result);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			        SBDumper.Dumper.writeString((TSBDumperDetailLevel) TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAffiliationDescriptorElement", "SaveToXML", "Result: " + result.getInnerXML());
			

        return result;
	}
	
    public final void setAffiliationOwnerID(String value)
	{
		// Entity IDs are capped at 1024 characters, the same limit the load applies to members;
		// null is accepted.
		if (value != null && value.length() > 1024)
          throw new EElSAMLError("md:entityIDType values are limited to 1024 characters length");

        FAffiliationOwnerID = value;
	}
	
	public void setCacheDuration(String value)
	{
		FCacheDuration = value;
	}
	
	/**
	 * No validation here; an empty value simply drops the ID attribute on save.
	 */
	public void setID(String value)
	{
		FID = value;
	}
	
	public void setSigned(boolean value)
	{
		FSigned = value;		
	}
	
	/**
	 * Assigning the empty date restores the unset state, after which cacheDuration can be written
	 * again.
	 */
	public void setValidUntil(java.util.Date value)
	{
		FValidUntil = value;
	}    
}
