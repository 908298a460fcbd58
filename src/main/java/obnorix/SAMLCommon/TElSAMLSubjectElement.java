package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Subject element: at most one identifier (BaseID, NameID or EncryptedID) held in FID, plus any
 * number of SubjectConfirmation elements. The Subject owns both and frees them in cleanup.
 */
public class TElSAMLSubjectElement extends TElSAMLElement 
{
	protected TElSAMLID FID;
	protected boolean FSequence;
	protected ArrayList FSubjectConfirmations = new ArrayList();
	
	/**
	 * Frees FID and every confirmation but keeps the list object itself, so clear() can refill the
	 * same list on the next load.
	 */
	private final void cleanup() {
	    {
	        Object[] t = new Object[]{FID};
	        SBUtils.freeAndNil(t);
	        FID = (TElSAMLID)t[0];
	    }
	    for(int i = 0; i <= FSubjectConfirmations.getCount() - 1; i++)
	    {
	        Object[] t = new Object[]{(TElSAMLSubjectConfirmationElement)FSubjectConfirmations.getItem(i)};
	        SBUtils.freeAndNil(t);
	    }
	    FSubjectConfirmations.clear();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}	
	    
	
	@Override
	public void Destroy()
	{
		// Items must be freed while the list still exists; the list itself is released afterwards.
		cleanup();
	    {
	         Object[] t = new Object[]{FSubjectConfirmations};
	         SBUtils.freeAndNil(t);
	   		 FSubjectConfirmations = (ArrayList)t[0];
	    }
	    super.Destroy();
	}
	
	// Creates new TElSAMLSubjectConfirmationElement and adds it to the collection SubjectConfirmations.
	//     
	// Returns an index of the added element.
	public final int addSubjectConfirmation()
	{
	    int result = 0;
	    TElSAMLSubjectConfirmationElement Confirmation = new TElSAMLSubjectConfirmationElement();
	    // The returned index is the new element's position, usable with getSubjectConfirmation and
	    // removeSubjectConfirmation.
	    result = FSubjectConfirmations.add_2(Confirmation);
	    return result;
	}
	
	// Clears entire component state.
	//     
	@Override
	public void clear()
	{
	    cleanup();
	    super.clear();
	}
	
	// Represents BaseID/NameID/EncryptedID element of the SAML Subject element.
	//    
	public TElSAMLID getID()
	{
	    return FID;
	}
	
	// Indicates whether a BaseID, NameID or EncryptedID element was found when loading the Subject element.
	//    
	public boolean getSequence()
	{
	    return FSequence;
	}
	
	// Returns the SubjectConfirmation element at the given index, or null if the index is out of range.
	//    
	public final TElSAMLSubjectConfirmationElement getSubjectConfirmation(int index)
	{
	    TElSAMLSubjectConfirmationElement retval;
	    if (index < 0 || FSubjectConfirmations.getCount() <= index)
	    {
	        retval = null;
	    }
	    else
	    {
	        retval = (TElSAMLSubjectConfirmationElement)FSubjectConfirmations.getItem(index);
	    }
	    return retval;
	}
	
	// Returns the number of the SubjectConfirmation elements belonging to the Subject.
	//     
	public final int getSubjectConfirmationCount()
	{
	    return FSubjectConfirmations.getCount();
	}
	
	// Loads the element and its child nodes from the XML element.
	//     
	// Parameters:
	//   XMLElement    An XML element representing the SAML element.
	@Override
	public void loadFromXML(TElXMLDOMElement XMLElement)
	{
	    {
	        TElDumper Dumper = SBDumper.Dumper;
	        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        {
	            if (XMLElement != null)
	            {
	                String[] ss = new String[1];
	                ArrayHelper.fillEmpty(ss, 0);
	                ss[0] = "";
	                ArrayHelper.concat(ss, "Element: ", XMLElement.getInnerXML());
	                Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement", "LoadFromXML", ss[0]);
	            }
	        }
	    }
	    if (XMLElement == null)
	    {
	        throw new EElSAMLError(725003, "No XML element available.");
	    }
	    // Only the local name is compared; the namespace of the Subject element is not checked
	    // here.
	    if (ArrayHelper.compare(XMLElement.getLocalName(), "Subject") != 0)
	    {
	        throw new EElSAMLError(725009, "Invalid XML element.");
	    }
	    // Drops the previous ID and confirmations so that reloading does not append to the old
	    // state.
	    clear();
	    FXMLElement = XMLElement;
	    TElXMLDOMElement srcElem = null;
	    // Lookup order is BaseID, then NameID, then EncryptedID. Only the first one found is
	    // loaded, so FID holds at most one identifier.
	    srcElem = SBXMLSAMLCore.samlFindChildElement(XMLElement, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
	    TElSAMLBaseIDElement baseIDElement;
	    TElSAMLNameIDElement nameIDElement;
	    TElSAMLEncryptedIDElement encIDElement;
	    if (srcElem == null)
	    {
	        srcElem = SBXMLSAMLCore.samlFindChildElement(XMLElement, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
	        if (srcElem == null)
	        {
	            srcElem = SBXMLSAMLCore.samlFindChildElement(XMLElement, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
	            if (srcElem != null)
	            {
	                encIDElement = new TElSAMLEncryptedIDElement();
	                // FID is set before loading, so if the child load throws, the half-built
	                // object is still owned and is freed by the next cleanup.
	                FID = encIDElement;
	                encIDElement.loadFromXML(srcElem);
	            }
	        }
	        else
	        {
	            nameIDElement = new TElSAMLNameIDElement();
	            FID = nameIDElement;
	            nameIDElement.loadFromXML(srcElem);
	        }
	    }
	    else
	    {
	        baseIDElement = new TElSAMLBaseIDElement();
	        FID = baseIDElement;
	        baseIDElement.loadFromXML(srcElem);
	    }
	    // srcElem is null only when all three lookups failed.
	    if (srcElem == null)
	    {
	        FSequence = false;
	    }
	    else
	    {
	        FSequence = true;
	    }
	    TElXMLNamespaceMap namespaces;
	    TElXMLNodeSet list;
	    namespaces = new TElXMLNamespaceMap();
	    list = null;
	    try
	    {
	        namespaces.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
	        // The relative path with the "saml" prefix mapped above picks SubjectConfirmation
	        // children in the SAML 2.0 assertion namespace.
	        list = XMLElement.selectNodes("saml:SubjectConfirmation", namespaces);
	        if (list != null)
	        {
	            for (int i = 0; i <= list.getCount() - 1; i++)
	            {
	                TElSAMLSubjectConfirmationElement cur = new TElSAMLSubjectConfirmationElement();
	                cur.loadFromXML((TElXMLDOMElement)list.getNode(i));
	                // If a later confirmation fails to load, the ones added before it stay in the
	                // list.
	                FSubjectConfirmations.add_2(cur);
	            }
	        }
	    }
	    finally
	    {
	        {
	             Object[] t = new Object[]{list};
	             SBUtils.freeAndNil(t);
	            list = (TElXMLNodeSet)t[0];
	        }
	        {
	             Object[] t = new Object[]{namespaces};
	             SBUtils.freeAndNil(t);
	            namespaces = (TElXMLNamespaceMap)t[0];
	        }
	    }
	    // A Subject with neither an identifier nor a confirmation is rejected with the same code
	    // as a wrong element name.
	    if (FSequence == false && FSubjectConfirmations.getCount() == 0)
	    {
	        throw new EElSAMLError(725009, "Invalid XML element.");
	    }
	}
	
	// Removes the TElSAMLSubjectConfirmationElement identified by the index from the SubjectConfirmations collection.
	//     
	// Parameters:
	//   index    A zero-based index of a TElSAMLSubjectConfirmationElement in the SubjectConfirmations collection to remove.
	public final void removeSubjectConfirmation(int index)
	{
	    FSubjectConfirmations.removeAt(index);
	}
	
	// Generates the element XML tree.
	//     
	// Parameters:
	//   Document             An XML document that will own the resulting XML element.
	//   OptionalFormatting   Formatter for pretty printing of the resulting XML tree.
	//     
	// Returns:
	//   An XML tree representing current state of the component.
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter OptionalFormatting)
	{
	    TElXMLDOMElement result;
	    {
	        TElDumper Dumper = SBDumper.Dumper;
	        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        {
	            if (Document != null)
	            {
	                String[] ss = new String[1];
	                ArrayHelper.fillEmpty(ss, 0);
	                ss[0] = "";
	                ArrayHelper.concat(ss, "Document: ", Document.getInnerXML());
	                Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement", "SaveToXML", ss[0]);
	            }
	        }
	    }
	    {
	        TElXMLDOMElement child;
	        result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:assertion", "Subject");
	        // A subject may consist of confirmations only, without an ID element
	        if (FID != null)
	        {
	            child = FID.saveToXML(Document, OptionalFormatting);
	            result.appendChild(child);
	        }
	        // Confirmations are written after the identifier. This keeps the same child order that
	        // loadFromXML reads.
	        for (int i = 0; i <= FSubjectConfirmations.getCount() - 1; i++)
	        {
	            child = ((TElSAMLSubjectConfirmationElement)FSubjectConfirmations.getItem(i)).saveToXML(Document, OptionalFormatting);
	            result.appendChild(child);
	        }
	    }
	    {
	        TElDumper Dumper = SBDumper.Dumper;
	        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        {
	            String[] ss = new String[1];
	            ArrayHelper.fillEmpty(ss, 0);
	            ss[0] = "";
	            ArrayHelper.concat(ss, "Result: ", result.getInnerXML());
	            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement", "SaveToXML", ss[0]);
	        }
	    }
	    return result;
	}
	
	// Represents BaseID/NameID/EncryptedID element of the SAML Subject element.
	//    
	public void setID(TElSAMLID Value)
	{
	    // The Subject takes the value as its own and frees it on clear() or Destroy().
	    FID = Value;
	}
	
	public TElSAMLSubjectElement( )
	{
		super();
	}
	
	static
	{
	    fpc_init_typed_consts_helper();
	}
}
